package com.dorvator.pipidao.common;

import android.os.Environment;

/**
 * Shared preference keys and the image cache directory.
 */
public class Constants {

    /** Centre of the around map, stored as "lat,lng". */
    public static final String MAP_CENTER = "sp_map_center";

    /** Time ("yyyy-MM-dd HH:mm:ss") until which the fence alarm is put off. */
    public static final String MINUTE_LATER = "sp_minute_later";

    /** "1" = fence alarm put off 5 minutes, "2" = 10 minutes, "0" (unset) = not put off. */
    public static final String FLAGS_FIVE_OR_TEN = "sp_flags_five_or_ten";

    /** Time ("yyyy-MM-dd HH:mm:ss") until which the gathering alarm is put off. */
    public static final String JH_MINUTE_LATER = "sp_jh_minute_later";

    /** "1" = gathering alarm put off 5 minutes, "2" = 10 minutes, "0" (unset) = not put off. */
    public static final String FLAGS_JH_FIVE_OR_TEN = "sp_flags_jh_five_or_ten";

    /** Disk cache directory of xUtilsImageLoader; the settings screen clears and deletes it. */
    public static final String IMAGE_CACHE = Environment.getExternalStorageDirectory().getPath()
            + "/pipidao/imagecache";
}

package com.dorvator.pipidao.utils;

import android.content.Context;
import android.widget.ImageView;

import com.dorvator.pipidao.common.Constants;
import com.lidroid.xutils.BitmapUtils;

/**
 * Loads images from URLs into ImageViews through xUtils' BitmapUtils, with its disk cache in
 * Constants.IMAGE_CACHE. init must run first (PiPiDaoApplication does it).
 */
public class xUtilsImageLoader {

    private static xUtilsImageLoader instance;

    private BitmapUtils bitmapUtils;

    public static synchronized xUtilsImageLoader getInstance() {
        if (instance == null) {
            instance = new xUtilsImageLoader();
        }
        return instance;
    }

    public void init(Context context) {
        bitmapUtils = new BitmapUtils(context.getApplicationContext(), Constants.IMAGE_CACHE);
    }

    public void display(ImageView imageView, String url) {
        bitmapUtils.display(imageView, url);
    }
}

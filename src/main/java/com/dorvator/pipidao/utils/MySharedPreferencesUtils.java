package com.dorvator.pipidao.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvator.pipidao.common.Constants;

/**
 * The app's stored values, all Strings. init must run first (PiPiDaoApplication does it). Every
 * getter returns "" when the value was never stored, except the two alarm flags, which return "0".
 */
public class MySharedPreferencesUtils {

    private static final String NAME = "pipidao";

    private static SharedPreferences sp;

    public static void init(Context context) {
        sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void put(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    /**
     * Removes every stored value; used at logout.
     */
    public static void clear() {
        sp.edit().clear().apply();
    }

    private static String get(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    /** The logged-in user's id; "" when logged out. */
    public static String getUserId() {
        return get("sp_userid", "");
    }

    /** Relative path of the user's avatar on the server. */
    public static String getUserface() {
        return get("sp_userface", "");
    }

    public static String getPetName() {
        return get("sp_petname", "");
    }

    public static String getSignatures() {
        return get("sp_signatures", "");
    }

    public static String getCity() {
        return get("sp_city", "");
    }

    /** Layer of the around map: "1", "2" or "3". */
    public static String getChange() {
        return get("sp_change", "");
    }

    /** "1" when the user shares the location, "0" when not. */
    public static String getShareLocation() {
        return get("sp_sharelocation", "");
    }

    public static String getIscreat() {
        return get("sp_iscreat", "");
    }

    public static String getNotifition() {
        return get("sp_notifition", "");
    }

    /** "0" while a new group fence is being set. */
    public static String getWeilanFlags() {
        return get("sp_weilan_flags", "");
    }

    public static String getClumpNotifition() {
        return get("sp_clump", "");
    }

    public static String getFlags() {
        return get(Constants.FLAGS_FIVE_OR_TEN, "0");
    }

    public static String getWLTime() {
        return get(Constants.MINUTE_LATER, "");
    }

    public static String getJHFlags() {
        return get(Constants.FLAGS_JH_FIVE_OR_TEN, "0");
    }

    public static String getJHTime() {
        return get(Constants.JH_MINUTE_LATER, "");
    }

    public static String getCenter() {
        return get(Constants.MAP_CENTER, "");
    }
}

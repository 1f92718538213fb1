package com.dorvator.pipidao.utils;

import android.content.Context;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Toasts, and the times the alarms compare, all as "yyyy-MM-dd HH:mm:ss".
 */
public class ToastUtil {

    private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static void showlong(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    public static void showshort(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static String getCurrentTime() {
        return new SimpleDateFormat(FORMAT).format(new Date());
    }

    /**
     * flag 1 gives the time 5 minutes from now, flag 2 the time 10 minutes from now.
     */
    public static String getFiveOrTen(int flag) {
        long later = System.currentTimeMillis() + flag * 5 * 60 * 1000L;
        return new SimpleDateFormat(FORMAT).format(new Date(later));
    }
}

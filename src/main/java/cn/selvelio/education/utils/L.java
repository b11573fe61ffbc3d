/*
 * Each method passes its message through String.valueOf, so a null message is logged as "null" and
 * does not throw.
 */
package cn.selvelio.education.utils;

import android.util.Log;

/**
 * Log shortcuts under one tag.
 */
public class L {
    private static final String TAG = "education";

    public static void w(Object msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(Object msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}

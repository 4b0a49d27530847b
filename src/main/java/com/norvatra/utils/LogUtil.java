/*
 * Wraps android.util.Log behind one static switch. isDebug starts false, so every call is dropped
 * until setIsDebug(true). The one-argument forms log under TAG.
 */
package com.norvatra.utils;

import android.util.Log;

/**
 * Logcat helpers; nothing is written until setIsDebug(true).
 */
public class LogUtil {

    private static final String TAG = "ADAS";
    private static boolean isDebug = false;

    public static void setIsDebug(boolean debug) {
        isDebug = debug;
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void w(String msg) {
        // String.valueOf writes a null msg as the text "null".
        if (isDebug) Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        if (isDebug) Log.e(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        if (isDebug) Log.i(tag, String.valueOf(msg));
    }
}

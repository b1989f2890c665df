/*
 * Thin wrappers that pass error and warning messages straight to android.util.Log.
 */
package com.telrovex.sdk.utils;

import android.util.Log;

public class XLog {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }
}

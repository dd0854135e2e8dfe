/*
 * Sends log lines to android.util.Log behind one process-wide switch, which stays off until
 * setLogPrint(true). d(msg) and e use the tag CallAdSDK, while d(tag, msg) uses the caller's tag.
 */
package com.fennera.call.sdk;

import android.util.Log;

/** The SDK's log lines, printed only while enabled. */
public class LogPrint {
    private static final String TAG = "CallAdSDK";
    private static boolean isLogPrint = false;

    public static void setLogPrint(boolean enable) {
        isLogPrint = enable;
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (isLogPrint) {
            Log.d(tag, msg);
        }
    }

    public static void e(String msg) {
        if (isLogPrint) {
            Log.e(TAG, msg);
        }
    }
}

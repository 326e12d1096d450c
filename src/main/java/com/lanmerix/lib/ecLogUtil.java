/*
 * Static pass-throughs to android.util.Log at debug and info level, with tag and message
 * unchanged.
 */
package com.lanmerix.lib;

import android.util.Log;

public class ecLogUtil {
    public static void ecLogDebug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void ecLogInfo(String tag, String msg) {
        Log.i(tag, msg);
    }
}

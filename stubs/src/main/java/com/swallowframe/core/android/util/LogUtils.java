// Replacement for the com.swallowframe library's LogUtils, which no registry serves.
package com.swallowframe.core.android.util;

import android.util.Log;

public class LogUtils {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}

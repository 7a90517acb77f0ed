// Stand-in for the com.leo.base app framework (not served anywhere): the debug log.
package com.leo.base.util;

import android.util.Log;

public class L {

    private static final String TAG = "L";
    /** Set by LApplication.setOpenDebugMode. */
    public static boolean debug;

    public static void i(String text) {
        if (debug) {
            Log.i(TAG, String.valueOf(text));
        }
    }

    public static void d(String text) {
        if (debug) {
            Log.d(TAG, String.valueOf(text));
        }
    }
}

package com.nidong.cmswat.baseapi.utils;

import android.util.Log;

/**
 * Log shortcuts: d and e for general lines, g for Google games, rg for the hot update and a for
 * downloads.
 */
public class L {
    public static final String TAG = "nd";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void g(String msg) {
        Log.d("nd_google", msg);
    }

    public static void rg(String msg) {
        Log.d("nd_regeng", msg);
    }

    public static void a(String msg) {
        Log.d("nd_download", msg);
    }
}

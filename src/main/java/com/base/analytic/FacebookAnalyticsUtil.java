package com.base.analytic;

import android.os.Bundle;
import android.util.Log;

/**
 * The events meant for Facebook analytics, which is not reachable from here: each is written to
 * the log with all its values.
 */
public class FacebookAnalyticsUtil {
    private static final String TAG = "FacebookAnalytics";

    public static void login(String channelId) {
        Log.i(TAG, "login " + channelId);
    }

    public static void paySuccess(String amount, Bundle params, String currency) {
        Log.i(TAG, "paySuccess " + amount + " " + currency + " " + params);
    }

    public static void CreateNewRole(Bundle params) {
        Log.i(TAG, "CreateNewRole " + params);
    }

    public static void firstOpen() {
        Log.i(TAG, "firstOpen");
    }

    public static void pay(Bundle params) {
        Log.i(TAG, "pay " + params);
    }
}

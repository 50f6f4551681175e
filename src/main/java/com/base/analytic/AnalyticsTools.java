package com.base.analytic;

import android.os.Bundle;
import android.util.Log;

/**
 * The game's analytics events. No analytics service is reachable from here: each event is written
 * to the log with all its values.
 */
public class AnalyticsTools {
    private static final String TAG = "AnalyticsTools";
    private static final AnalyticsTools instance = new AnalyticsTools();

    public static AnalyticsTools get() {
        return instance;
    }

    public void paySuccess(Bundle params) {
        Log.i(TAG, "paySuccess " + params);
    }

    public void pay(Bundle params) {
        Log.i(TAG, "pay " + params);
    }

    public void CreateNewRole(Bundle params) {
        Log.i(TAG, "CreateNewRole " + params);
    }

    public void initMainActivity() {
        Log.i(TAG, "initMainActivity");
    }

    public void firstOpen() {
        Log.i(TAG, "firstOpen");
    }
}

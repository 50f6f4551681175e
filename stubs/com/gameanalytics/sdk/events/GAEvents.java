// Stand-in for the GameAnalytics SDK (not served by any registry here): logs design events.
package com.gameanalytics.sdk.events;

import android.util.Log;

import java.util.Map;

public class GAEvents {
    public static void addDesignEventWithEventId(String eventId, double value, boolean sendValue,
            Map<String, Object> fields) {
        Log.i("GameAnalytics", "design " + eventId + " " + value + " " + fields);
    }
}

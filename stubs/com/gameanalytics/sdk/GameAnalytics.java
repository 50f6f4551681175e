// Stand-in for the GameAnalytics SDK (not served by any registry here): logs events and measures timers in real time.
package com.gameanalytics.sdk;

import android.app.Activity;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps timers in memory with elapsedRealtime and only logs events, settings and initialization;
 * unlike the GameAnalytics SDK, it sends nothing to a server and starts no session.
 */
public class GameAnalytics {
    private static final String TAG = "GameAnalytics";

    /** A running or paused timer. */
    private static final class Timer {
        long accumulated;
        /** When the current running span began, or -1 while paused. */
        long runningSince;
    }

    private static final Map<String, Timer> TIMERS = new HashMap<String, Timer>();

    public static synchronized void startTimer(String key) {
        Timer timer = new Timer();
        timer.runningSince = SystemClock.elapsedRealtime();
        TIMERS.put(key, timer);
    }

    public static synchronized void pauseTimer(String key) {
        Timer timer = TIMERS.get(key);
        if (timer != null && timer.runningSince >= 0) {
            timer.accumulated += SystemClock.elapsedRealtime() - timer.runningSince;
            timer.runningSince = -1;
        }
    }

    public static synchronized void resumeTimer(String key) {
        Timer timer = TIMERS.get(key);
        if (timer != null && timer.runningSince < 0) {
            timer.runningSince = SystemClock.elapsedRealtime();
        }
    }

    /** Returns the milliseconds the timer ran (paused spans excluded) and removes it; 0 for an unknown key. */
    public static synchronized long stopTimer(String key) {
        Timer timer = TIMERS.remove(key);
        if (timer == null) {
            return 0;
        }
        long total = timer.accumulated;
        if (timer.runningSince >= 0) {
            total += SystemClock.elapsedRealtime() - timer.runningSince;
        }
        return total;
    }

    public static void addAdEvent(GAAdAction action, GAAdType type, String adSdkName, String adPlacement) {
        Log.i(TAG, "ad " + action + " " + type + " " + adSdkName + " " + adPlacement);
    }

    public static void addAdEvent(GAAdAction action, GAAdType type, String adSdkName, String adPlacement,
            long duration) {
        Log.i(TAG, "ad " + action + " " + type + " " + adSdkName + " " + adPlacement + " " + duration);
    }

    public static void configureUserId(String userId) {
        Log.i(TAG, "configureUserId " + userId);
    }

    public static void configureBuild(String build) {
        Log.i(TAG, "configureBuild " + build);
    }

    /**
     * Empty here, unlike the SDK, which switches its info and verbose logging with these.
     */
    public static void setEnabledInfoLog(boolean enabled) {
    }

    public static void setEnabledVerboseLog(boolean enabled) {
    }

    public static void initializeWithGameKey(Activity activity, String gameKey, String secretKey) {
        Log.i(TAG, "initializeWithGameKey " + gameKey);
    }
}

// Stand-in for the IronSource ads SDK (not served by any registry here): keeps the listeners, logs calls, never has ads.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.logger.IronSourceLogger;
import com.ironsource.mediationsdk.logger.LogListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

public final class IronSource {
    private static final String TAG = "IronSource";
    /** Error code reported when a rewarded video is asked for but none is loaded. */
    private static final int NO_ADS_TO_SHOW = 509;

    private static RewardedVideoListener rewardedVideoListener;
    private static LogListener logListener;
    private static ImpressionDataListener impressionDataListener;

    private IronSource() {
    }

    private static void log(String message) {
        Log.i(TAG, message);
        LogListener listener = logListener;
        if (listener != null) {
            listener.onLog(IronSourceLogger.IronSourceTag.API, message, 1);
        }
    }

    public static void init(Activity activity, String appKey) {
        log("init(appKey=" + appKey + ")");
    }

    public static void setUserId(String userId) {
        log("setUserId(" + userId + ")");
    }

    /** No advertising id on this machine. */
    public static String getAdvertiserId(Context context) {
        return null;
    }

    /** No ads here. */
    public static boolean isRewardedVideoAvailable() {
        return false;
    }

    /** No ad to show: reports the failure to the rewarded video listener. */
    public static void showRewardedVideo() {
        RewardedVideoListener listener = rewardedVideoListener;
        if (listener != null) {
            listener.onRewardedVideoAdShowFailed(new IronSourceError(NO_ADS_TO_SHOW, "No ads to show"));
        }
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static void setLogListener(LogListener listener) {
        logListener = listener;
    }

    public static void addImpressionDataListener(ImpressionDataListener listener) {
        impressionDataListener = listener;
    }

    public static void onPause(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }
}

// Stand-in for the GameAnalytics SDK (not served by any registry here): the ad event types.
package com.gameanalytics.sdk;

public enum GAAdType {
    RewardedVideo
}

// Stand-in for the GameAnalytics SDK (not served by any registry here): the ad event actions.
package com.gameanalytics.sdk;

public enum GAAdAction {
    Request, Show, RewardReceived, FailedShow, Clicked
}

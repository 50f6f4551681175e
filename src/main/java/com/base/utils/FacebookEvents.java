package com.base.utils;

import android.app.Activity;
import android.util.Log;

/**
 * The Facebook app events; Facebook is not reachable from here, so each is written to the log.
 */
public class FacebookEvents {

    public static class PAY {
        public static final String CHANNEL_GOOGLE = "google";

        public static void order(Activity activity, String price, String orderId, String serverId,
                                 String extra, String currency, String channel) {
            Log.i("FacebookEvents", "order " + price + " " + currency + " " + orderId + " " + serverId
                    + " " + extra + " " + channel);
        }
    }
}

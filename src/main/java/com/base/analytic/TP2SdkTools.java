package com.base.analytic;

import android.util.Log;

/**
 * The TP2 session events, written to the log: no TP2 service is reachable from here.
 */
public class TP2SdkTools {
    private static final String TAG = "TP2SdkTools";
    private static final TP2SdkTools instance = new TP2SdkTools();

    public static TP2SdkTools get() {
        return instance;
    }

    public void init() {
        Log.i(TAG, "init");
    }

    public void resume() {
        Log.i(TAG, "resume");
    }

    public void pause() {
        Log.i(TAG, "pause");
    }

    public void login(String serverId, String playerId) {
        Log.i(TAG, "login " + serverId + " " + playerId);
    }
}

/*
 * Keeps the app id and base URL in static fields, so init must run before start. start adds the
 * role values as query parameters and opens the page in a viewing app after the given delay.
 */
package com.mobile.fps.cmstrike.zhibo;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

/**
 * The live stream page: opened in a browser with the app id and the role as query parameters.
 */
public class ZhiboSDK {
    private static String appId;
    private static String baseUrl;

    public static void init(String appId, String baseUrl) {
        ZhiboSDK.appId = appId;
        ZhiboSDK.baseUrl = baseUrl;
    }

    public static void start(final Context context, String playerId, String roleName, String roleLevel,
                             String serverId, long delayMs) {
        final Uri uri = Uri.parse(baseUrl).buildUpon()
                .appendQueryParameter("appid", appId)
                .appendQueryParameter("playerid", playerId)
                .appendQueryParameter("rolename", roleName)
                .appendQueryParameter("rolelevel", roleLevel)
                .appendQueryParameter("serverid", serverId)
                .build();
        // Posting to the main looper lets start be called from any thread; FLAG_ACTIVITY_NEW_TASK
        // lets a context that is not an activity start the viewer.
        new Handler(Looper.getMainLooper()).postDelayed(() -> context.startActivity(
                new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)), delayMs);
    }
}

package com.mobile.fps.cmstrike.com.utils;

import android.content.Context;

import com.mobile.fps.cmstrike.com.R;

/**
 * The switches in res/values/config.xml.
 */
public class CmswatConfig {

    public static boolean isSlpash(Context context) {
        return context.getResources().getBoolean(R.bool.is_splash);
    }

    public static boolean isVideo(Context context) {
        return context.getResources().getBoolean(R.bool.is_video);
    }

    public static boolean isObb(Context context) {
        return context.getResources().getBoolean(R.bool.is_obb);
    }

    /**
     * With dns on, a failed request is tried again by IP.
     */
    public static boolean dns(Context context) {
        return context.getResources().getBoolean(R.bool.dns);
    }
}

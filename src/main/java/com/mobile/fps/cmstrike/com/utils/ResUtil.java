package com.mobile.fps.cmstrike.com.utils;

import android.content.Context;

/**
 * Looks resources up by name.
 */
public class ResUtil {

    /**
     * The id of the resource, or 0 when there is none.
     */
    public static int getResByType(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static String getString(Context context, String name) {
        return context.getString(getResByType(context, "string", name));
    }

    /**
     * The intro video is res/raw/video.
     */
    public static int getVideo(Context context) {
        return getResByType(context, "raw", "video");
    }

    public static boolean hasVideo(Context context) {
        return getVideo(context) != 0;
    }
}

/*
 * Reads the build's channel id from the string resources.
 */
package com.mobile.fps.cmstrike.com.utils;

import android.content.Context;

import com.mobile.fps.cmstrike.com.R;

public class SystemUtil {

    public static String getChannelid(Context context) {
        return context.getString(R.string.channel_id);
    }
}

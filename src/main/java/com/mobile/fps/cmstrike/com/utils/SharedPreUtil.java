/*
 * Reads and writes string values in one private preferences file named cmswat, shared by every
 * caller of this class.
 */
package com.mobile.fps.cmstrike.com.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreUtil {
    private static final String NAME = "cmswat";

    private static SharedPreferences get(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getStringValue(Context context, String key, String defValue) {
        return get(context).getString(key, defValue);
    }

    /**
     * apply writes to disk in the background, but the next read sees the new value at once.
     */
    public static void putStringValue(Context context, String key, String value) {
        get(context).edit().putString(key, value).apply();
    }
}

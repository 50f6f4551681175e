// Stand-in for the GameAnalytics SDK (not served by any registry here): reads the device's ANDROID_ID.
package com.gameanalytics.sdk.utilities;

import android.content.Context;
import android.provider.Settings;

public class GAUtilities {
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}

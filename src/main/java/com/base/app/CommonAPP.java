package com.base.app;

import android.app.Application;
import android.content.pm.PackageManager;

import com.base.nd.R;

public class CommonAPP extends Application {
    /**
     * True when the Play Store is installed; billing and Google games need it.
     */
    public static boolean isSupportGoogleServer;
    private static CommonAPP instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        try {
            getPackageManager().getPackageInfo("com.android.vending", 0);
            isSupportGoogleServer = true;
        } catch (PackageManager.NameNotFoundException e) {
            isSupportGoogleServer = false;
        }
    }

    public static CommonAPP getInstance() {
        return instance;
    }

    /**
     * The Play public key that purchase signatures are checked with.
     */
    public static String getKey() {
        return instance.getString(R.string.google_play_key);
    }
}

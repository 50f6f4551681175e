// Stand-in for the Facebook SDK wrapper (not served by any registry here): Facebook is not here, so every call says so.
package com.ugamehome.gamesdk.game;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class FacebookManager {
    private static final String TAG = "FacebookManager";
    private static final FacebookManager INSTANCE = new FacebookManager();

    private Activity activity;
    private volatile FacebookLoginCallback loginCallback;

    public interface FacebookLoginCallback {
        void success(String id, String token);

        void cancel();

        void fail();

        void noSupport();
    }

    public interface FacebookShareCallback {
        void success();

        void cancel();

        void fail();

        void noSupport();
    }

    public static FacebookManager getInstance() {
        return INSTANCE;
    }

    public void onCreate(Activity activity) {
        this.activity = activity;
    }

    public void ShareUrl(String title, String description, String url) {
        Log.i(TAG, "Facebook is not here: ShareUrl(" + title + ", " + description + ", " + url + ")");
    }

    public void invite(String url, String description) {
        Log.i(TAG, "Facebook is not here: invite(" + url + ", " + description + ")");
    }

    /** Facebook login is not here: tells the callback set by the time the posted call runs. */
    public void connect() {
        Log.i(TAG, "Facebook is not here: connect()");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                FacebookLoginCallback callback = loginCallback;
                if (callback != null) {
                    callback.noSupport();
                }
            }
        });
    }

    public void setFacebookLoginCallback(FacebookLoginCallback callback) {
        this.loginCallback = callback;
    }

    public void share(String content, FacebookShareCallback callback) {
        Log.i(TAG, "Facebook is not here: share(" + content + ")");
        if (callback != null) {
            callback.noSupport();
        }
    }
}

/*
 * Splash screen that names VideoActivity as the next screen and VideoActivity's main activity as
 * MainActivity, and on create calls Viewloge.init with this activity.
 */
package com.base.nd.activity;

import android.os.Bundle;
import android.os.PersistableBundle;

import androidx.annotation.Nullable;

import com.android.app.Activity.Viewloge;
import com.base.activity.CommonSplashActivity;

public class SplashActivity extends CommonSplashActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
        // This two-argument onCreate is called by Android only for activities set to persist
        // across restarts, so setMainVideo below also sets the class.
        mainVideoClass = VideoActivity.class;
    }

    @Override
    public void setMainVideo() {
        super.setMainVideo();
        VideoActivity.setMainActivity(MainActivity.class);
        mainVideoClass = VideoActivity.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after the base splash setup in the usual one-argument onCreate.
        Viewloge.init(this, 44892);
    }
}

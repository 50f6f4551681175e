package com.base.activity;

import com.mobile.fps.cmstrike.com.ui.BaseMainVideo;

/**
 * The video and update screen. The main activity that follows it is set with
 * setMainActivity(Class).
 */
public abstract class CommonVideoActivity extends BaseMainVideo {

    public static void setMainActivity(Class<?> mainActivity) {
        MainActivityclass = mainActivity;
    }

    @Override
    public void setMainActivity() {
    }
}

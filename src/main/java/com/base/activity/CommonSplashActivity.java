package com.base.activity;

import com.base.nd.R;
import com.mobile.fps.cmstrike.com.ui.BaseSplashActivity;

/**
 * The splash screen. A subclass names the video screen that follows in setMainVideo.
 */
public class CommonSplashActivity extends BaseSplashActivity {

    @Override
    public void setMainVideo() {
    }

    @Override
    public void setSplashView() {
        iv_logo.setImageResource(R.drawable.splash);
    }
}

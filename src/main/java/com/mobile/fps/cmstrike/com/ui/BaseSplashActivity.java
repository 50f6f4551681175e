/*
 * Splash screen that reads a stored permission flag and lets the subclass pick the next activity
 * and the splash view. It opens that activity and finishes, either at once when CmswatConfig turns
 * the splash off or after a three-second delay. onDestroy removes the pending delayed launch.
 */
package com.mobile.fps.cmstrike.com.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mobile.fps.cmstrike.com.R;
import com.mobile.fps.cmstrike.com.utils.CmswatConfig;
import com.mobile.fps.cmstrike.com.utils.NotchUtils;
import com.nidong.cmswat.baseapi.ui.BaseNDActivity;

public abstract class BaseSplashActivity extends BaseNDActivity {
    public SharedPreferences sharedPreferences;
    public SharedPreferences.Editor editor;
    /**
     * Read from the "isAllPermission" preferences file and false when never stored.
     */
    public boolean isAllow;
    public Class<?> mainVideoClass;
    public RelativeLayout layout_root;
    public ImageView iv_logo;
    private final Handler handler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NotchUtils.fitScreen(this);
        setContentView(R.layout.activity_splash);
        layout_root = findViewById(R.id.rl_root);
        iv_logo = findViewById(R.id.iv_icon);
        sharedPreferences = getSharedPreferences("isAllPermission",MODE_PRIVATE);
        editor = sharedPreferences.edit();
        isAllow = sharedPreferences.getBoolean("isAllow", false);

        // setMainVideo must set mainVideoClass before any call to toMainVideoAct. Otherwise
        // nothing opens and the splash stays on screen.
        setMainVideo();

        if(!isShowActivity()){
            toMainVideoAct();
            return;
        }
        setSplashView();
        // The delayed runnable opens the next activity after 3000 ms, unless onDestroy removed it
        // first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                toMainVideoAct();
            }
        }, 3000);

    }

    /**
     * A splash left before its delay ends opens nothing.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    public abstract void setMainVideo();
    public abstract void setSplashView();
    public boolean isShowActivity(){
        return CmswatConfig.isSlpash(context);
    }

    public void toMainVideoAct(){
        if(mainVideoClass == null){
            return;
        }
        Intent intent = new Intent(BaseSplashActivity.this,mainVideoClass);
        startActivity(intent);
        // Finishing keeps the back button from returning to the splash.
        finish();
    }

}

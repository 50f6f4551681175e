/*
 * Test screen with three buttons that try FacebookManager sharing, friend invites and login from
 * this activity. initView binds the buttons from R.layout.test to the single onClick handler,
 * which chooses the action by view id.
 */
package com.base.nd.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.Nullable;

import com.base.nd.R;
import com.nidong.cmswat.baseapi.utils.L;
import com.ugamehome.gamesdk.game.FacebookManager;

public class TestActivity extends Activity implements View.OnClickListener {
    private Button mShare;
    private Button mInvite;
    private Button mLogIn;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test);
        initView();
    }

    /**
     * All three buttons share this activity as their click listener, so onClick must tell them
     * apart by view id.
     */
    private void initView() {
        mShare = findViewById(R.id.share);
        mShare.setOnClickListener(this);

        mInvite = findViewById(R.id.invite);
        mInvite.setOnClickListener(this);

        mLogIn = findViewById(R.id.logIn);
        mLogIn.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        // Each branch first calls FacebookManager.onCreate(this) so that the shared manager uses
        // this activity before the action runs.
        switch (v.getId()) {
            case R.id.share:
                FacebookManager.getInstance().onCreate(this);
                FacebookManager.getInstance().ShareUrl("share", "share", "www.baidu.com");
                break;
            case R.id.invite:
                FacebookManager.getInstance().onCreate(this);
                // The invite link and its description come from string resources, not from code.
                FacebookManager.getInstance().invite(getString(R.string.facebook_invite_url), getString(R.string.facebook_invite_describe));
                break;
            case R.id.logIn:
                FacebookManager.getInstance().onCreate(this);
                FacebookManager.getInstance().connect();
                // The login callback is registered after connect() is called; every outcome is
                // only logged.
                FacebookManager.getInstance().setFacebookLoginCallback(new FacebookManager.FacebookLoginCallback() {
                    @Override
                    public void success(String id, String fbIntoken) {
                        L.d("Connection successful");
                    }

                    @Override
                    public void cancel() {
                        L.d("PlatFormFacebookConnect cancel");

                    }

                    @Override
                    public void fail() {
                        L.d("PlatFormFacebookConnect fail");

                    }

                    @Override
                    public void noSupport() {
                        L.d(" noSupport");
                    }
                });
                break;
        }
    }
}

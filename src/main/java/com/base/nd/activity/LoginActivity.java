package com.base.nd.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.base.nd.R;
import com.base.utils.UUIDUtils;

/**
 * The login screen: a guest login, whose uid is the device id.
 */
public class LoginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        findViewById(R.id.bt_guest).setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putExtra("uid", UUIDUtils.getUUID()));
            finish();
        });
    }
}

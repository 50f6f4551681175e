/*
 * Start-up video screen that needs the storage permission group before a forced update or a
 * resource download starts. MyHandler receives step codes, saves the current one in what, and
 * either carries out that step or calls smsTask to ask for permission. When the permission is
 * granted, the saved code is sent again so the step runs once more. After three requests a dialog
 * offers the app settings instead.
 */
package com.base.nd.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.base.activity.CommonVideoActivity;
import com.base.nd.ObbSDK;
import com.base.nd.R;
import com.base.nd.utils.PermissionConstants;
import com.base.nd.utils.PermissionUtils;
import com.nidong.cmswat.baseapi.utils.L;

import java.lang.ref.WeakReference;

public class VideoActivity extends CommonVideoActivity {

    /**
     * Last step code the handler received, -1 before any; resent after the permission is granted
     * so the interrupted step is retried.
     */
    int what = -1;
    /**
     * Number of smsTask calls; the first three ask for permission, any later call shows the
     * settings dialog.
     */
    int requestSum = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so that the base class already knows MainActivity as its
        // target.
        setMainActivity(MainActivity.class);
        super.onCreate(savedInstanceState);
        // The handler exists only after super.onCreate, so any message sent before this point
        // would find it null.
        nextHander = new MyHandler(this);
    }

    private boolean hasPermissions() {
        return PermissionUtils.isGranted(PermissionConstants.getPermissions("android.permission-group.STORAGE"));
    }

    @Override
    public void goObbActivity() {
        ObbSDK.vidoe2Obb(this, MainActivityclass);
    }

    @Override
    public void startForcfeUpdate() {
        // Without the permission, message 0 goes through the handler, which checks again and asks
        // for the permission.
        if (hasPermissions()) {
            super.startForcfeUpdate();
        } else {
            nextHander.sendEmptyMessage(0);
        }
    }

    static class MyHandler extends Handler {
        /**
         * A weak reference lets the activity be collected while messages are still queued;
         * handleMessage then returns without doing anything.
         */
        WeakReference<VideoActivity> act;

        MyHandler(VideoActivity activity) {
            act = new WeakReference<>(activity);
        }

        @Override
        public synchronized void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (act == null) {
                return;
            }
            if (act.get() == null) {
                return;
            }
            // Saved before the switch so that smsTask's grant callback can resend this same code.
            act.get().what = msg.what;
            L.d(msg.what + "：what");

            // 0 starts the update, CHANGE_VIEW switches to the download view, START_DOWNLOAD also
            // starts the download, and anything else goes to the main activity. 0 and START_DOWNLOAD
            // ask for permission first.
            switch (msg.what) {
                case 0:
                    if (act.get().hasPermissions()) {
                        act.get().startForcfeUpdate();
                    } else {
                        act.get().smsTask();
                    }
                    break;
                case CHANGE_VIEW:
                    act.get().changeViewDownload();
                    break;
                case START_DOWNLOAD:
                    act.get().changeViewDownload();
                    if (act.get().hasPermissions()) {
                        act.get().startDownloadDll();
                    } else {
                        act.get().smsTask();
                    }
                    break;
                default:
                    act.get().toMainAct();
                    break;
            }
        }

    }

    public void toast(String text){
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    private void smsTask() {
        // For example calls with requestSum 0, 1 and 2 show the system request; the fourth call
        // opens the dialog. The counter goes up in both cases.
        if (requestSum < 3) {
            PermissionUtils.permission("android.permission-group.STORAGE").
                    callback(new PermissionUtils.SimpleCallback() {
                        @Override
                        public void onGranted() {
                            L.d("onGranted");
                            // Resends the saved step code, so the handler checks the permission
                            // again and this time goes on.
                            nextHander.sendEmptyMessage(what);
                        }

                        @Override
                        public void onDenied() {
                            // A denial stops here; a new request is made only when another message
                            // reaches the handler.
                            L.d("onDenied");
                        }

                    }).request();
        } else {
            showOpenAppSettingDialog();
        }

        requestSum++;
    }

    public void showOpenAppSettingDialog() {
        // The dialog cannot be dismissed by tapping outside it; OK opens this app's settings page
        // and Cancel only closes it.
        new AlertDialog.Builder(this)
                .setTitle("Attention")
                .setMessage(R.string.permission_denied_forever_message)
                .setPositiveButton(R.string.ok, (dialog, which) -> PermissionUtils.launchAppDetailsSettings())
                .setNegativeButton(R.string.cancel, (dialog, which) -> {
                })
                .setCancelable(false)
                .create()
                .show();
    }
}

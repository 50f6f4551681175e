/*
 * Runs the forced-update check. init reads the installed version code on a background thread,
 * sends it with the channel id through CommonAPI.forceUpdate and parses the reply as JSON. Back on
 * the main thread the callback hears exactly one of updateFail, needUpdate or NoNeedUpdate; after
 * needUpdate a dialog offers to open the download URL or to cancel. getInstance returns the single
 * shared instance.
 */
package com.mobile.fps.cmstrike.com.updata;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.base.http.CommonAPI;
import com.mobile.fps.cmstrike.com.R;
import com.nidong.cmswat.baseapi.utils.L;

import org.json.JSONObject;

/**
 * Asks the game server whether this version code must be replaced by a new version.
 */
public class ForceUpdate {
    private static final ForceUpdate instance = new ForceUpdate();

    public static ForceUpdate getInstance() {
        return instance;
    }

    /**
     * The check runs in the background; the callback is answered on the main thread. debug logs
     * the server's answer.
     */
    public void init(final Activity act, final boolean debug, final String channelId, final updatecallback callback) {
        new Thread(() -> {
            JSONObject answer = null;
            try {
                int versionCode = act.getPackageManager().getPackageInfo(act.getPackageName(), 0).versionCode;
                answer = new JSONObject(CommonAPI.forceUpdate(act, channelId, versionCode));
                if (debug) {
                    L.d("force update: " + answer);
                }
            } catch (Exception e) {
                // Missing package info, a network error or a reply that is not JSON all leave
                // answer null, which the main-thread step reports as updateFail.
                e.printStackTrace();
            }
            final JSONObject result = answer;
            act.runOnUiThread(() -> {
                // The default of -1 makes a missing result key a failure; only result 0 goes on.
                // update defaults to 0, so a reply of {"result":0} means no update is needed.
                if (result == null || result.optInt("result", -1) != 0) {
                    callback.updateFail();
                } else if (result.optInt("update") == 1) {
                    callback.needUpdate();
                    showUpdate(act, result.optString("url"), callback);
                } else {
                    callback.NoNeedUpdate();
                }
            });
        }).start();
    }

    private void showUpdate(final Activity act, final String url, final updatecallback callback) {
        // Back presses and outside taps cannot close it; either button closes it, as AlertDialog
        // buttons do. Update opens the URL in a viewing app without any callback, while Cancel
        // reports updateCancel.
        new AlertDialog.Builder(act)
                .setMessage(R.string.update_message)
                .setCancelable(false)
                .setPositiveButton(R.string.update, (dialog, which) ->
                        act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))))
                .setNegativeButton(R.string.cancel, (dialog, which) -> callback.updateCancel())
                .show();
    }

    public interface updatecallback {
        void needUpdate();

        void updateFail();

        void updateCancel();

        void NoNeedUpdate();
    }
}

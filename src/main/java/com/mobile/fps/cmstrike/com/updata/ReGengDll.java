/*
 * The constructor itself starts the hot-update check: it reads the recorded DLL version and the
 * DLL path on the calling thread, then asks CommonAPI.checkDll on a new thread. The reply is
 * reported as exactly one of updata, noUpdata or error; updata also carries the expected md5 and
 * new version, the values DllUtils.checkNewDll takes to accept a downloaded file.
 */
package com.mobile.fps.cmstrike.com.updata;

import android.app.Activity;

import com.base.http.CommonAPI;
import com.mobile.fps.cmstrike.com.utils.DllUtils;
import com.mobile.fps.cmstrike.com.utils.SystemUtil;

import org.json.JSONObject;

/**
 * The hot-update check: sends the installed DLL's version and hears whether a newer DLL is to be
 * downloaded. The callback is answered on the main thread.
 */
public class ReGengDll {

    public ReGengDll(final Activity act, final ReGengCheckBack callback) {
        // Read on the calling thread before the request; a recorded version of 0 means no DLL is
        // installed.
        final int version = DllUtils.getVersion(act);
        final String path = DllUtils.getDll(act).getAbsolutePath();
        new Thread(() -> {
            JSONObject answer = null;
            try {
                answer = new JSONObject(CommonAPI.checkDll(act, SystemUtil.getChannelid(act), version));
            } catch (Exception e) {
                e.printStackTrace();
            }
            final JSONObject result = answer;
            act.runOnUiThread(() -> {
                // No parseable reply, or a missing or non-zero result, is reported as error; an
                // update value other than 1 keeps the installed DLL.
                if (result == null || result.optInt("result", -1) != 0) {
                    callback.error();
                } else if (result.optInt("update") == 1) {
                    callback.updata(result.optString("url"), path, result.optString("md5"), result.optInt("version"));
                } else {
                    callback.noUpdata();
                }
            });
        }).start();
    }

    public interface ReGengCheckBack {
        void updata(String url, String path, String md5, int version);

        void noUpdata();

        void error();
    }
}

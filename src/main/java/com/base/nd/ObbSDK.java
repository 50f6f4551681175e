/*
 * Builds the path of the main expansion file in the app's OBB directory and starts the given
 * activity only when that file exists; otherwise it logs the path and shows a toast.
 */
package com.base.nd;

import android.app.Activity;
import android.content.Intent;

import com.nidong.cmswat.baseapi.utils.L;
import com.nidong.cmswat.baseapi.utils.ToastUtil;

import java.io.File;

/**
 * Goes on to the game when its expansion file (OBB) is on the device.
 */
public class ObbSDK {

    public static void vidoe2Obb(Activity act, Class<?> main) {
        File obb;
        try {
            int versionCode = act.getPackageManager().getPackageInfo(act.getPackageName(), 0).versionCode;
            // For example, version code 12 and package com.example.game give
            // main.12.com.example.game.obb.
            obb = new File(act.getObbDir(), "main." + versionCode + "." + act.getPackageName() + ".obb");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (obb.exists()) {
            act.startActivity(new Intent(act, main));
        } else {
            L.d("obb missing: " + obb);
            ToastUtil.showToast(act, act.getString(R.string.obb_missing));
        }
    }
}

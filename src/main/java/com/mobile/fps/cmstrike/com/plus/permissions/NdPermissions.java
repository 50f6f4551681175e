/*
 * Shows a dialog that explains a permission request. Its positive button either reports ok or
 * opens this app's page in system settings. The static labels are read each time
 * openPermissionsDialog builds a dialog, so changing sOk, sSetting, sCancel or sTip affects only
 * dialogs built after the change. The optional callback learns the user's choice. Cancel comes
 * from the negative button or from dismissing the dialog, and ok or setting comes from the
 * positive button.
 */
package com.mobile.fps.cmstrike.com.plus.permissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class NdPermissions {


    /**
     * Codes a caller can pass as requestCode, so its onActivityResult can tell which prompt opened
     * the settings screen.
     */
    public static class REQUEST_CODE {
        public static int LOGIN = 111;
        public static int AUDIO = 112;
        public static int SMS = 113;
        public static int SMS_PHONE = 114;
    }

    public static String sOk = "ok";
    public static String sSetting = "setting";
    public static String sCancel = "cancel";
    public static String sTip = "Tip";

    public static class TODO {

        /**
         * Builds an intent for the system app-details screen of the given package, using a
         * "package" scheme URI to name the app.
         */
        public static Intent getIntent(String packgename) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", packgename, null));
            return intent;
        }

        public static void openPermissionsDialog(
                final Activity act,
                String content,
                boolean only_setting,
                final int requestCode,
                final OnPermisstionCallback callback
        ) {

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(act).setTitle(sTip)
                    .setMessage(content)
                    .setNegativeButton(sCancel, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            // Dismissing does not fire the OnCancelListener below, so
                            // callback.cancel runs once for either way of cancelling.
                            dialog.dismiss();
                            if (callback != null) {
                                callback.cancel();
                            }
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (callback != null) {
                                callback.cancel();
                            }
                        }
                    }).setCancelable(true);
            // When only_setting is true, the positive button leads to system settings and expects
            // a result under requestCode. When it is false, the button only reports ok.
            if (only_setting) {
                alertDialog.setPositiveButton(sSetting, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            // The callback runs before the settings screen starts, so the caller
                            // learns of the choice before any onActivityResult.
                            callback.setting();
                        }
                        act.startActivityForResult(getIntent(act.getPackageName()),
                                requestCode);
                    }
                });
            } else {
                alertDialog.setPositiveButton(sOk, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            callback.ok();
                        }
                    }
                });
            }
            alertDialog.create().show();
        }

        /**
         * The callback may be null. Then the dialog still opens settings when only_setting is set,
         * but otherwise only closes.
         */
        public interface OnPermisstionCallback {
            void ok();
            void cancel();
            void setting();
        }
    }

}

/*
 * Collects the permissions of the requested groups, asks for them if any is missing, and calls the
 * callback's onGranted or onDenied once the answer is in. The system prompt needs an activity, so
 * request() parks itself in the static current and starts PermissionActivity from the application
 * context; that activity reads current, shows the prompt, then clears current and reports back.
 * The final answer comes from checking the permissions again, not from the prompt's grant array.
 */
package com.base.nd.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Process;

import com.base.app.CommonAPP;
import com.mobile.fps.cmstrike.com.plus.permissions.NdPermissions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Runtime permissions. request() shows the system prompt from PermissionActivity, a screen of its
 * own, and tells the callback whether all were granted.
 */
public class PermissionUtils {
    /**
     * The one request waiting for PermissionActivity, or null when none is pending.
     */
    private static PermissionUtils current;
    private final List<String> permissions = new ArrayList<>();
    private SimpleCallback callback;

    /**
     * Each group expands through PermissionConstants: the storage group gives its two permissions,
     * and any other string is kept as a single permission.
     */
    private PermissionUtils(String... groups) {
        for (String group : groups) {
            Collections.addAll(permissions, PermissionConstants.getPermissions(group));
        }
    }

    /**
     * Checks against the app's own pid and uid and stops at the first refusal; an empty list
     * counts as granted.
     */
    public static boolean isGranted(String... permissions) {
        Context context = CommonAPP.getInstance();
        for (String permission : permissions) {
            if (context.checkPermission(permission, Process.myPid(), Process.myUid())
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static PermissionUtils permission(String... groups) {
        return new PermissionUtils(groups);
    }

    public PermissionUtils callback(SimpleCallback callback) {
        this.callback = callback;
        return this;
    }

    public void request() {
        // When everything is already granted, the callback runs at once and no screen opens.
        if (isGranted(permissions.toArray(new String[0]))) {
            onResult();
            return;
        }
        current = this;
        Context context = CommonAPP.getInstance();
        // NEW_TASK is needed because the start comes from the application context, not from an
        // activity.
        context.startActivity(new Intent(context, PermissionActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    private void onResult() {
        if (callback == null) {
            return;
        }
        if (isGranted(permissions.toArray(new String[0]))) {
            callback.onGranted();
        } else {
            callback.onDenied();
        }
    }

    /**
     * The app's page in the system settings, where the player can grant what was refused.
     */
    public static void launchAppDetailsSettings() {
        Context context = CommonAPP.getInstance();
        context.startActivity(NdPermissions.TODO.getIntent(context.getPackageName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public interface SimpleCallback {
        void onGranted();

        void onDenied();
    }

    /**
     * Shows the system prompt for the current request and closes with its answer.
     */
    public static class PermissionActivity extends Activity {

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // With no pending request it closes without prompting, and no callback runs.
            if (current == null) {
                finish();
                return;
            }
            requestPermissions(current.permissions.toArray(new String[0]), 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            PermissionUtils request = current;
            // current is cleared before the callback, so a callback that calls request() again
            // sets up a fresh request.
            current = null;
            finish();
            if (request != null) {
                request.onResult();
            }
        }
    }
}

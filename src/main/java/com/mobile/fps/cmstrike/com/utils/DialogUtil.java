package com.mobile.fps.cmstrike.com.utils;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.mobile.fps.cmstrike.com.R;

public class DialogUtil {

    /**
     * Shows the message with a retry button; the dialog can't be dismissed otherwise.
     */
    public void buildRetry(Activity activity, String message, final RetryCallback callback) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.retry, (dialog, which) -> callback.retry())
                .show();
    }

    public interface RetryCallback {
        void retry();
    }
}

package com.nidong.cmswat.baseapi.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    /**
     * The toast shown last; a new one replaces it.
     */
    private static Toast toast;

    public static void showToast(Context context, String msg) {
        destorycacel();
        toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Cancels the toast on screen, if any.
     */
    public static void destorycacel() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }
}

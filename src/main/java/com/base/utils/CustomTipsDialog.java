package com.base.utils;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.base.nd.R;

/**
 * A message with a commit button (bt_commit). newInstance gives the same dialog again for the same
 * context, so callers can set it up over several calls.
 */
public class CustomTipsDialog extends Dialog {
    private static CustomTipsDialog last;
    private final Context owner;

    private CustomTipsDialog(Context context) {
        super(context);
        owner = context;
        setContentView(R.layout.dialog_custom_tips);
    }

    public static CustomTipsDialog newInstance(Context context) {
        if (last == null || last.owner != context) {
            last = new CustomTipsDialog(context);
        }
        return last;
    }

    public void show(String message) {
        ((TextView) findViewById(R.id.tv_message)).setText(message);
        show();
    }
}

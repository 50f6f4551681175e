/*
 * A plain VideoView subclass; its two constructors let it be created from code and inflated from
 * layout XML with attributes.
 */
package com.mobile.fps.cmstrike.com.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * The intro video's view, inflated from activity_main_video.
 */
public class CustomVideoView extends VideoView {

    public CustomVideoView(Context context) {
        super(context);
    }

    public CustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

// Stand-in for the outside Viewloge library (not served by any registry here): its work is unknown, so it only logs the id.
package com.android.app.Activity;

import android.content.Context;
import android.util.Log;

public class Viewloge {
    public static void init(Context context, int id) {
        Log.i("Viewloge", "init(" + id + ")");
    }
}

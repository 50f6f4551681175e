// Stand-in for the OMID measurement library (not served by any registry here): makes volume observers.
package com.iab.omid.library.vungle.a;

import android.content.Context;
import android.os.Handler;

public class e {
    public e() {
    }

    public d a(Handler handler, Context context, a converter, c listener) {
        return new d(handler, context, converter, listener);
    }
}

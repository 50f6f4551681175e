// Stand-in for the OMID measurement library (not served by any registry here): turns a stream volume into 0..1.
package com.iab.omid.library.vungle.a;

public class a {
    public a() {
    }

    /** Returns current/max, or 0 when max <= 0. */
    public float a(int current, int max) {
        if (max <= 0) {
            return 0.0f;
        }
        return (float) current / (float) max;
    }
}

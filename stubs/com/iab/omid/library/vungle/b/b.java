// Stand-in for the OMID measurement library (not served by any registry here): watches the app state when started.
package com.iab.omid.library.vungle.b;

public class b {
    private static final b INSTANCE = new b();

    private a listener;
    private boolean started;

    /** Told about state changes. */
    public interface a {
    }

    public static b a() {
        return INSTANCE;
    }

    public void a(a listener) {
        this.listener = listener;
    }

    /** Starts watching. */
    public void b() {
        started = true;
    }

    /** Stops watching. */
    public void c() {
        started = false;
    }

    /** Whether it is watching. */
    public boolean d() {
        return started;
    }
}

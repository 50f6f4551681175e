// Stand-in for the OMID measurement library (not served by any registry here): the view tree walker, only a started flag.
package com.iab.omid.library.vungle.walking;

public class TreeWalker {
    private static final TreeWalker INSTANCE = new TreeWalker();

    private boolean started;

    public static TreeWalker getInstance() {
        return INSTANCE;
    }

    /** Starts walking. */
    public void a() {
        started = true;
    }

    /** Stops walking. */
    public void b() {
        started = false;
    }
}

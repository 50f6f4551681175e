// Stand-in for the OMID measurement library (not served by any registry here): the registry of ad sessions.
package com.iab.omid.library.vungle.b;

import java.util.ArrayList;
import java.util.Collection;

public class a {
    private static final a INSTANCE = new a();

    private final ArrayList<com.iab.omid.library.vungle.adsession.a> sessions =
            new ArrayList<com.iab.omid.library.vungle.adsession.a>();

    public static a a() {
        return INSTANCE;
    }

    /** The live, mutable list of sessions. */
    public Collection<com.iab.omid.library.vungle.adsession.a> c() {
        return sessions;
    }
}

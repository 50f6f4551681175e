// Stand-in for the OMID measurement library (not served by any registry here): makes volume converters.
package com.iab.omid.library.vungle.a;

public class b {
    public b() {
    }

    public a a() {
        return new a();
    }
}

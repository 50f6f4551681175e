// Stand-in for the OMID measurement library (not served by any registry here): told when the device volume changes.
package com.iab.omid.library.vungle.a;

public interface c {
    void a(float volume);
}

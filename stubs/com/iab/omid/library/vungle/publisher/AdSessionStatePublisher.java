// Stand-in for the OMID measurement library (not served by any registry here): keeps the last volume forwarded to a session.
package com.iab.omid.library.vungle.publisher;

public class AdSessionStatePublisher {
    private float volume;

    public void a(float volume) {
        this.volume = volume;
    }

    public float getVolume() {
        return volume;
    }
}

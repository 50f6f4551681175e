// Stand-in for the OMID measurement library (not served by any registry here): one ad session and its publisher.
package com.iab.omid.library.vungle.adsession;

import com.iab.omid.library.vungle.publisher.AdSessionStatePublisher;

public class a {
    private final AdSessionStatePublisher publisher = new AdSessionStatePublisher();

    public a() {
    }

    public AdSessionStatePublisher getAdSessionStatePublisher() {
        return publisher;
    }
}

/*
 * Holds one shared instance that stores the latest volume value and passes each new value to the
 * state publisher of every session listed by the registry's c(). a(Context) builds the volume
 * observer from the two factories and hands it this object as its final argument. b() and c() then
 * call b.a(), TreeWalker and that observer in a fixed order.
 */
package com.iab.omid.library.vungle.b;

import android.content.Context;
import android.os.Handler;

import com.iab.omid.library.vungle.walking.TreeWalker;

/**
 * A lazily created singleton.
 */
public class f implements com.iab.omid.library.vungle.a.c, b.a {
    /**
     * Set on the first call to a() and returned by every later call.
     */
    private static f instance;
    private final com.iab.omid.library.vungle.a.e volumeObserverFactory;
    private final com.iab.omid.library.vungle.a.b volumeConverterFactory;
    private com.iab.omid.library.vungle.a.d volumeObserver;
    private a sessionRegistry;

    /**
     * Stays 0 until the first a(float) call; d() returns whatever value was stored last.
     */
    private float volume = 0.0f;

    public f(com.iab.omid.library.vungle.a.e volumeObserverFactory, com.iab.omid.library.vungle.a.b volumeConverterFactory) {
        this.volumeObserverFactory = volumeObserverFactory;
        this.volumeConverterFactory = volumeConverterFactory;
    }

    /**
     * @return the shared instance, created on first use.
     */
    public static f a() {
        if (instance == null) {
            com.iab.omid.library.vungle.a.b volumeConverterFactory = new com.iab.omid.library.vungle.a.b();
            com.iab.omid.library.vungle.a.e volumeObserverFactory = new com.iab.omid.library.vungle.a.e();
            instance = new f(volumeObserverFactory, volumeConverterFactory);
        }
        return instance;
    }

    /**
     * Fetched on first use rather than in the constructor, then cached in sessionRegistry.
     */
    private a sessionRegistry() {
        if (sessionRegistry == null) {
            sessionRegistry = a.a();
        }
        return sessionRegistry;
    }

    @Override
    public void a(float value) {
        this.volume = value;
        for (com.iab.omid.library.vungle.adsession.a session : sessionRegistry().c()) {
            session.getAdSessionStatePublisher().a(value);
        }
    }

    /**
     * b() and c() call volumeObserver directly, so this must run before either of them.
     */
    public void a(Context context) {
        com.iab.omid.library.vungle.a.a volumeConverter = volumeConverterFactory.a();
        // The no-argument Handler binds to the calling thread's Looper, so this must run on a
        // thread that has one.
        volumeObserver = volumeObserverFactory.a(new Handler(), context, volumeConverter, this);
    }

    public void b() {
        // This object is registered with b.a() before b.a().b() is called. b.a().d() then decides
        // whether TreeWalker's a() runs.
        b.a().a(this);
        b.a().b();
        if (b.a().d()) {
            TreeWalker.getInstance().a();
        }
        volumeObserver.a();
    }

    public void c() {
        // Unlike b(), this calls TreeWalker's b() without checking b.a().d().
        TreeWalker.getInstance().b();
        b.a().c();
        volumeObserver.b();
    }

    public float d() {
        return volume;
    }

}

package com.iab.omid.library.vungle.b;

import android.content.Context;
import android.os.Handler;

import com.iab.omid.library.vungle.walking.TreeWalker;

/**
 * A lazily created singleton.
 */
public class f implements com.iab.omid.library.vungle.a.c, b.a {
    /**
     * Stays null until a() first runs; a() then reuses the same instance.
     */
    private static f a_4;
    private final com.iab.omid.library.vungle.a.e c;
    private final com.iab.omid.library.vungle.a.b d;
    private com.iab.omid.library.vungle.a.d_2 e;
    private a f;

    private float b_3 = 0.0f;

    public f(com.iab.omid.library.vungle.a.e c, com.iab.omid.library.vungle.a.b d) {
        this.c = c;
        this.d = d;
    }

    /**
     * @return the shared instance, created on first use.
     */
    public static f a() {
        if (a_4 == null) {
            com.iab.omid.library.vungle.a.b d = new com.iab.omid.library.vungle.a.b();
            com.iab.omid.library.vungle.a.e c = new com.iab.omid.library.vungle.a.e();
            a_4 = new f(c, d);
        }
        return a_4;
    }

    /**
     * Fetched on first use rather than in the constructor, then cached in f.
     */
    private a e() {
        if (f == null) {
            f = a.a();
        }
        return f;
    }

    @Override
    public void a(float value) {
        // Stored before the loop, so d() returns the latest value even when there are no sessions.
        this.b_3 = value;
        for (com.iab.omid.library.vungle.adsession.a session : e().c()) {
            session.getAdSessionStatePublisher().a(value);
        }
    }

    /**
     * b() and c() call e directly, so this must run before either of them.
     */
    public void a(Context context) {
        com.iab.omid.library.vungle.a.a data = d.a();
        e = c.a(new Handler(), context, data, this);
    }

    /**
     * This is registered with b.a() before b.a().b() runs; TreeWalker's a() is only called when
     * b.a().d() is true.
     */
    public void b() {
        b.a().a(this);
        b.a().b();
        if (b.a().d()) {
            TreeWalker.getInstance().a();
        }
        e.a();
    }

    /**
     * Runs the steps of b() in reverse order.
     */
    public void c() {
        TreeWalker.getInstance().b();
        b.a().c();
        e.b();
    }

    public float d() {
        return b_3;
    }

}

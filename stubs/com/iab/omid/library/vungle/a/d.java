// Stand-in for the OMID measurement library (not served by any registry here): watches the music stream volume.
package com.iab.omid.library.vungle.a;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.provider.Settings;

public class d extends ContentObserver {
    private final Context context;
    private final a converter;
    private final c listener;
    /** The last volume told to the listener; -1 before the first one. */
    private float lastVolume = -1.0f;

    public d(Handler handler, Context context, a converter, c listener) {
        super(handler);
        this.context = context;
        this.converter = converter;
        this.listener = listener;
    }

    /** Starts watching the system settings. */
    public void a() {
        context.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, this);
    }

    /** Stops watching. */
    public void b() {
        context.getContentResolver().unregisterContentObserver(this);
    }

    @Override
    public void onChange(boolean selfChange) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            return;
        }
        int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float volume = converter.a(current, max);
        if (volume != lastVolume) {
            lastVolume = volume;
            listener.a(volume);
        }
    }
}

/*
 * Turns a scheduled broadcast into a status-bar notification. onReceive first makes sure the
 * notification channel exists, then builds a tap action that starts the app's launch activity. It
 * fills the text from the game name extra and AlarmUtil's advance text, and posts under an id
 * derived from the notify-id extra, so a later alarm with the same id replaces the earlier
 * notification.
 */
package com.mobile.fps.cmstrike.com.notify;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.mobile.fps.cmstrike.com.R;

/**
 * Takes AlarmUtil's alarm and tells the player that the game event is about to start; a tap on
 * the notification opens the app.
 */
public class RegistReceiver extends BroadcastReceiver {
    private static final String CHANNEL = "game_notify";

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O; creating a channel that already exists is accepted
        // by the system, so this can run on every alarm.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        PendingIntent open = PendingIntent.getActivity(context, 0, launch, 0);
        String gameName = intent.getStringExtra(AlarmUtil.INTENT_GAME_NAME);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(android.R.drawable.ic_popup_reminder)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.notify_text, gameName, AlarmUtil.NOTIFY_ADVANCE_STRING))
                .setContentIntent(open)
                .setAutoCancel(true);
        // String.valueOf turns a missing extra into the text "null", so such alarms share one
        // notification slot; hashCode maps the id string to notify's int id.
        manager.notify(String.valueOf(intent.getStringExtra(AlarmUtil.INTENT_NOTIFY_ID)).hashCode(), builder.build());
    }
}

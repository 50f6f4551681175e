package com.base.nd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;

import com.base.nd.activity.TestActivity;
import com.iab.omid.library.vungle.adsession.a;
import com.iab.omid.library.vungle.b.f;
import com.mobile.fps.cmstrike.com.net.api.NDBaseHttpUtils;
import com.mobile.fps.cmstrike.com.notify.AlarmUtil;
import com.mobile.fps.cmstrike.com.plus.permissions.NdPermissions;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PublicCallsTest extends AppTestBase {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void alarmIsSetFiresANotificationAndIsCancelled() throws Exception {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // One hour ahead, so an alarm five minutes before it is still in the future.
        long start = System.currentTimeMillis() + 60 * 60 * 1000;
        // A time already past schedules nothing.
        AlarmUtil.registNotify(app, "Boss", 12, 3, "Boss fight", System.currentTimeMillis() - 1000);
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
        AlarmUtil.registNotify(app, "Boss", 12, 3, "Boss fight", start - 60 * 1000);
        // Registered again, the event takes its new name and time.
        AlarmUtil.registNotify(app, "Boss", 12, 3, "Boss fight finals", start);
        // The trigger is five minutes before the event, that is start minus 300000 ms.
        assertEquals(start - 5 * 60 * 1000, shadowOf(alarms).peekNextScheduledAlarm().getTriggerAtMs());

        // Firing the alarm's PendingIntent and idling posts the notification, whose text uses the
        // name from the last registration.
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals("Boss fight finals starts in 5 minutes", shadowOf(notification).getContentText().toString());

        // Unregistering takes the same name and two numbers as registering, and it removes the
        // alarm.
        AlarmUtil.unregistNotify(app, "Boss", 12, 3);
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
    }

    @Test
    public void permissionsDialogReportsOkCancelAndOpensSettings() {
        Activity act = Robolectric.setupActivity(TestActivity.class);
        List<String> answers = new ArrayList<>();
        NdPermissions.TODO.OnPermisstionCallback callback = new NdPermissions.TODO.OnPermisstionCallback() {
            public void ok() {
                answers.add("ok");
            }

            public void cancel() {
                answers.add("cancel");
            }

            public void setting() {
                answers.add("setting");
            }
        };
        // Positive with the third argument false calls ok, and negative calls cancel. Positive
        // with it true calls setting and starts the app details settings screen for a result.
        NdPermissions.TODO.openPermissionsDialog(act, "Need storage", false, 5, callback);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        NdPermissions.TODO.openPermissionsDialog(act, "Need storage", false, 5, callback);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        NdPermissions.TODO.openPermissionsDialog(act, "Need storage", true, 5, callback);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Need storage", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("ok", "cancel", "setting"), answers);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(act).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void httpGetAndPostRetryByIpAndRefuseABodyThatIsNotJson() throws Exception {
        // Answers by name with a body that is not JSON, and by IP with JSON.
        HttpServer named = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        named.createContext("/", exchange -> {
            // The Host header tells the two apart: a request to localhost gets busy, and one to
            // the IP address gets JSON.
            byte[] body = (exchange.getRequestHeaders().getFirst("Host").startsWith("localhost") ? "busy"
                    : "{\"ok\":1}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        named.start();
        try {
            String byName = "http://localhost:" + named.getAddress().getPort() + "/x";
            // get and post fetch by name, get a body that is not JSON and retry by IP. post's
            // result ends with a newline, and get with a third argument of 0 returns busy as it
            // came.
            assertEquals("{\"ok\":1}", NDBaseHttpUtils.Http.get(app, byName));
            assertEquals("{\"ok\":1}\n", NDBaseHttpUtils.Http.post(app, byName, "a=1"));
            assertEquals("busy", NDBaseHttpUtils.Http.get(app, byName, 0));
            // postJson returns null for the same address.
            assertNull(NDBaseHttpUtils.Http.postJson(app, byName, "{}"));
        } finally {
            named.stop(0);
        }
        server.stop();
        // With the server stopped, post to API_HEAD returns null; restarting leaves a running
        // server for stopServer.
        assertNull(NDBaseHttpUtils.Http.post(app, app.getString(R.string.API_HEAD) + "pay", "a=1"));
        startServer(0);
    }

    @Test
    public void testScreenButtonsCallFacebook() {
        Activity screen = Robolectric.setupActivity(TestActivity.class);
        // Each button logs one line under the FacebookManager tag, in click order, and the nd tag
        // gets a line with a leading space.
        screen.findViewById(R.id.share).performClick();
        screen.findViewById(R.id.invite).performClick();
        screen.findViewById(R.id.logIn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Facebook is not here: ShareUrl(share, share, www.baidu.com)",
                "Facebook is not here: invite(https://fb.me/invite, Join me in the game!)",
                "Facebook is not here: connect()"), logs("FacebookManager"));
        assertTrue(logs("nd").contains(" noSupport"));
    }

    @Test
    public void adMeasurementForwardsTheDeviceVolume() {
        a session = new a();
        // The session is added to the list returned by com.iab.omid.library.vungle.b.a.a().c() and
        // is removed again at the end.
        com.iab.omid.library.vungle.b.a.a().c().add(session);
        f.a().a(app);
        f.a().b();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, 0);
        // Notifying the system settings URI and idling runs the content observers registered on
        // it.
        app.getContentResolver().notifyChange(Settings.System.CONTENT_URI, null);
        shadowOf(Looper.getMainLooper()).idle();
        // Integer division comes first: with a maximum of 15, the volume set is 7 and half is
        // 7/15, about 0.4667.
        float half = (float) (audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2) / audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Both f.a().d() and the session's state publisher must report that fraction.
        assertEquals(half, f.a().d(), 0.0001f);
        assertEquals(half, session.getAdSessionStatePublisher().getVolume(), 0.0001f);
        f.a().c();
        com.iab.omid.library.vungle.b.a.a().c().remove(session);
    }
}

/*
 * Follows the launch path through SplashActivity, VideoActivity and the storage prompt up to the
 * start of MainActivity. Each test sets the server's minimum version, whether it is reachable, and
 * which DLL files it serves. answerPrompt builds the PermissionActivity from the intent the app
 * started and feeds it a permission result. waitForDialog and click wait for an AlertDialog and
 * run the looper after pressing its buttons. Most tests grant storage up front so the update
 * checks begin at once.
 */
package com.base.nd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.base.nd.activity.MainActivity;
import com.base.nd.activity.SplashActivity;
import com.base.nd.activity.VideoActivity;
import com.base.nd.utils.PermissionUtils;
import com.mobile.fps.cmstrike.com.ui.BaseMainVideo;
import com.mobile.fps.cmstrike.com.utils.DllUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

public class LaunchFlowTest extends AppTestBase {

    /**
     * With isShowActivity false, the splash starts VideoActivity at once instead of after three
     * seconds.
     */
    public static class SplashOff extends SplashActivity {
        @Override
        public boolean isShowActivity() {
            return false;
        }
    }

    private static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Answers the storage prompt as a player would.
     */
    private static void answerPrompt(boolean allow) {
        // The prompt is built from the started intent, so it gets the extras the app passed.
        Activity prompt = Robolectric.buildActivity(PermissionUtils.PermissionActivity.class,
                waitForStart(PermissionUtils.PermissionActivity.class)).setup().get();
        if (allow) {
            grantStorage();
        }
        // Request code 1 with empty arrays; whether storage was allowed is set on the application
        // beforehand.
        prompt.onRequestPermissionsResult(1, new String[0], new int[0]);
    }

    private static AlertDialog waitForDialog() {
        // Both checks are needed, since the latest dialog may be of another type or already
        // dismissed.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling runs the work the click posts, such as starting the next activity.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void splashLeadsToVideoAfterThreeSecondsOrStraightOn() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // Nothing starts until three seconds of looper time have passed; then VideoActivity starts
        // and the splash finishes.
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(VideoActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        SplashActivity straight = Robolectric.setupActivity(SplashOff.class);
        assertEquals(VideoActivity.class.getName(), shadowOf(straight).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void forcedUpdateOffersTheNewVersionAndCancelGoesOn() throws Exception {
        server.stop();
        // A minimum version of 2 makes the server demand an update: the positive button opens the
        // store page, and the same dialog's negative button lets the launch go on.
        startServer(2);
        grantStorage();
        Robolectric.setupActivity(VideoActivity.class);
        AlertDialog dialog = waitForDialog();
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("https://play.google.com/store/apps/details?id=com.base.nd",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        waitForStart(MainActivity.class);
    }

    @Test
    public void forcedUpdateWithTheServerDownOffersARetry() throws Exception {
        server.stop();
        grantStorage();
        VideoActivity video = Robolectric.setupActivity(VideoActivity.class);
        ActivityController<VideoActivity> second = Robolectric.buildActivity(VideoActivity.class);
        // A second VideoActivity that is not the task root finishes in onCreate, while
        // BaseMainVideo.instance stays the first one.
        shadowOf(second.get()).setIsTaskRoot(false);
        assertTrue(second.create().get().isFinishing());
        AlertDialog dialog = waitForDialog();
        assertSame(video, BaseMainVideo.instance);
        assertEquals(video.getString(R.string.QG_ERROR), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Restarting the server before pressing retry lets the next attempt reach MainActivity.
        startServer(0);
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        waitForStart(MainActivity.class);
    }

    @Test
    public void hotUpdateRetriesAFailedCheckThenDownloadsAndChecksTheDll() throws Exception {
        // A one-byte file named 99999999999.dll makes the update check fail with RG_ERROR. Once it
        // is replaced by 3.dll, the retry downloads 300000 bytes, shows 100% and records version
        // 3.
        File broken = new File(dlls, "99999999999.dll");
        Files.write(broken.toPath(), new byte[1]);
        grantStorage();
        VideoActivity video = Robolectric.setupActivity(VideoActivity.class);
        AlertDialog dialog = waitForDialog();
        assertEquals(video.getString(R.string.RG_ERROR), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        broken.delete();
        Files.write(new File(dlls, "3.dll").toPath(), new byte[300000]);
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        waitForStart(MainActivity.class);
        assertEquals("100%", ((TextView) video.findViewById(R.id.tv_status)).getText().toString());
        assertEquals(3, DllUtils.getVersion(video));
        assertEquals(300000, DllUtils.getDll(video).length());
    }

    @Test
    public void storagePromptGrantedGoesOnToTheUpdate() {
        Robolectric.setupActivity(VideoActivity.class);
        // No request is made while the storage prompt is open, and the first request after
        // granting is force_update.
        assertTrue(server.requests.isEmpty());
        answerPrompt(true);
        waitForStart(MainActivity.class);
        assertTrue(server.requests.get(0).startsWith("force_update"));
    }

    @Test
    public void afterThreeRefusalsTheSettingsDialogOpensTheAppSettings() {
        ActivityController<VideoActivity> controller = Robolectric.buildActivity(VideoActivity.class).setup();
        // Each pause and resume shows the prompt again. After the third refusal the settings
        // dialog appears instead, and no server request has been made.
        for (int i = 0; i < 3; i++) {
            answerPrompt(false);
            controller.pause().resume();
        }
        click(waitForDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void obbGoesToMainOnlyWithTheExpansionFile() throws Exception {
        ShadowEnvironment.addExternalDir("sdcard");
        grantStorage();
        VideoActivity video = Robolectric.setupActivity(VideoActivity.class);
        // Waiting for MainActivity also takes that start off the queue, so the null check below
        // sees only what goObbActivity starts.
        waitForStart(MainActivity.class);
        video.goObbActivity();
        assertEquals(video.getString(R.string.obb_missing), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(video).getNextStartedActivity());
        // With a main obb file in the obb directory, goObbActivity starts MainActivity.
        Files.write(new File(video.getObbDir(), "main.1.com.base.nd.obb").toPath(), new byte[1]);
        video.goObbActivity();
        assertEquals(MainActivity.class.getName(), shadowOf(video).getNextStartedActivity().getComponent().getClassName());
    }
}

package com.base.nd;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.base.nd.activity.MainActivity;
import com.base.nd.utils.PermissionUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The start: runs the app as Android would, here on Robolectric, from the launcher's intent, with
 * the game-server stand-in serving a hot-update DLL. It answers the storage prompt as a player
 * would and prints each screen it reaches and each message that reaches Unity.
 * Run with: mvn -q test -Dtest=AppStart
 */
public class AppStart extends AppTestBase {

    private static Activity show(Intent intent) throws ClassNotFoundException {
        System.out.println("[app] screen: " + intent.getComponent().getShortClassName());
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
                intent).setup().get();
    }

    private Intent lastStarted;

    private String started() {
        lastStarted = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return lastStarted == null || lastStarted.getComponent() == null ? null : lastStarted.getComponent().getClassName();
    }

    @Test
    public void start() throws Exception {
        Files.write(new File(dlls, "1.dll").toPath(), new byte[3 * 1024 * 1024]);
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity splash = show(launcher);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Activity video = show(shadowOf(splash).getNextStartedActivity());

        Activity prompt = show(waitForStart(PermissionUtils.PermissionActivity.class));
        System.out.println("[app] storage permission: allowed by the player");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        prompt.onRequestPermissionsResult(1, new String[0], new int[0]);

        // One message at a time, so that each percent the download reports is seen.
        TextView status = video.findViewById(R.id.tv_status);
        String shown = "";
        long end = System.currentTimeMillis() + 60000;
        while (!MainActivity.class.getName().equals(started())) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("MainActivity was not reached");
            }
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(5);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            if (!status.getText().toString().equals(shown)) {
                shown = status.getText().toString();
                System.out.println("[app] downloading the game's DLL: " + shown);
            }
        }
        MainActivity main = (MainActivity) show(lastStarted);
        // The game's first call into the platform, once it is up.
        main.PlatformInitND();
        for (String message : unity()) {
            System.out.println("[app] to Unity: " + message);
        }
    }
}

/*
 * Base for the Robolectric tests. Before each test it makes a temporary DLL directory and starts
 * GameServer on the port of the API_HEAD resource, and it stops the server after the test; tests
 * may stop it and restart it with another minimum version. waitFor, waitForStart and logs let
 * tests wait for background work and read what the app logged.
 */
package com.base.nd;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import gameserver.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs each test with the game-server stand-in on API_HEAD's port, serving DLLs from dlls.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected GameServer server;
    protected File dlls;

    @Before
    public void startServer() throws IOException {
        dlls = Files.createTempDirectory("dlls").toFile();
        // Minimum version 0; LaunchFlowTest restarts with 2 to get the forced-update dialog.
        startServer(0);
    }

    protected void startServer(int minVersion) throws IOException {
        // Taking the port from API_HEAD makes the app's own requests reach this server.
        int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.API_HEAD)).getPort();
        server = new GameServer(port, dlls, minVersion);
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Runs the main looper, where background work answers, until done holds.
     */
    protected static void waitFor(BooleanSupplier done) {
        // Ten seconds of wall time; each pass runs all due main-looper work, then sleeps 10 ms so
        // background threads can post more.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Waits until the app starts an activity of the class, passing over the others it starts.
     */
    protected static Intent waitForStart(Class<?> activity) {
        // A one-element array, because the lambda cannot assign a local variable.
        Intent[] started = new Intent[1];
        waitFor(() -> {
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Started intents of other classes are taken off the queue and dropped, so later
            // checks no longer see them.
            while (intent != null && (intent.getComponent() == null
                    || !intent.getComponent().getClassName().equals(activity.getName()))) {
                intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            started[0] = intent;
            return intent != null;
        });
        return started[0];
    }

    protected static List<String> logs(String tag) {
        List<String> lines = new ArrayList<>();
        // Only the message text is kept, in logged order.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            lines.add(item.msg);
        }
        return lines;
    }

    /**
     * The messages that reached Unity, as object.method(message).
     */
    protected static List<String> unity() {
        return logs("Unity");
    }
}

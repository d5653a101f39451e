/*
 * Each test starts with the proxy aimed at the shared server and ends with its opened activities
 * destroyed, so bus registrations and players do not carry over. Activities must be opened through
 * open() to be torn down. Asynchronous app work is observed by polling with waitUntil, which also
 * runs queued main-thread callbacks.
 */
package com.ixsario.laotuwenhua;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import apiserver.ApiServer;

/** The app under Robolectric, with the API stand-in serving the .example hosts through the proxy. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static File serverRoot;
    private static HttpServer server;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void useServer() throws IOException {
        // Started once and kept in static fields, so tests share one server and one root
        // directory; port 0 lets the system pick a free port.
        if (server == null) {
            serverRoot = Files.createTempDirectory("api").toFile();
            server = ApiServer.start(0, serverRoot);
        }
        // Re-aimed every time, which undoes any proxyTo a previous test made.
        proxyTo(server);
    }

    @After
    public void closeActivities() {
        // Pause, stop and destroy in order, so each activity's onDestroy runs.
        for (ActivityController<?> controller : controllers) controller.pause().stop().destroy();
        controllers.clear();
    }

    /** Grants every permission the manifest asks for. */
    protected static void grantAll() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    protected static void proxyTo(HttpServer target) {
        // Plain http requests then go to this local port whatever host their URL names.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(target.getAddress().getPort()));
    }

    protected <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        // setup() drives the activity through create, start and resume and makes it visible.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        return controller;
    }

    protected <T extends Activity> T open(Class<T> type) {
        return open(type, null).get();
    }

    /** Runs the main looper until the condition holds, as the app's callbacks arrive. */
    protected static void waitUntil(BooleanSupplier condition) {
        // At most 500 rounds of 20 ms, about ten seconds, before failing.
        for (int tries = 0; !condition.getAsBoolean(); tries++) {
            if (tries == 500) fail("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // Idling runs callbacks the app posted to the main looper, such as HTTP results.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected static File picture(File file, int width, int height) throws IOException {
        file.getParentFile().mkdirs();
        // Always PNG content with all-black pixels, whatever the file name; only the size matters
        // to the tests.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }
}

package com.fakerandroid.boot;

import android.os.Looper;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import standin.server.ConfigServer;
import standin.server.ReportServer;
import standin.server.StandInServer;
import standin.server.TrackingServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start (README): launches FakerActivity under Robolectric as Android launches the
 * launcher activity, prints the app's log, and keeps the main looper running for app.runSeconds
 * (default 5) so that the app's timers and callbacks run, then lists the requests the stand-in servers received and
 * the files the app stored. Not a test; run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        ShadowLog.stream = System.out;
        ConfigServer.start();
        TrackingServer tracking = TrackingServer.start();
        ReportServer reports = ReportServer.start();
        ActivityController<FakerActivity> app = Robolectric.buildActivity(FakerActivity.class).setup();
        long end = System.currentTimeMillis() + 1000L * Long.getLong("app.runSeconds", 5L);
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
        }
        // The user leaves the app: tracking goes to background and uploads at once.
        app.pause().stop();
        long upload = System.currentTimeMillis() + 3000L;
        while (System.currentTimeMillis() < upload && !tracking.events().toString().contains("\"isForeground\":false")) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
        }
        // What the app sent to the stand-in servers and what it stored under its files directory.
        StandInServer.start().received().forEach(r -> System.out.println("stand-in server: " + r.method + " https://" + r.host + r.path));
        try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.walk(RuntimeEnvironment.getApplication().getFilesDir().toPath())) {
            files.filter(java.nio.file.Files::isRegularFile).forEach(p -> System.out.println("app file: " + p.getParent().getFileName() + "/" + p.getFileName()));
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        System.out.println("Tracking server received " + tracking.events().size() + " events:");
        tracking.events().forEach(e -> System.out.println("  " + e));
        System.out.println("Report server received " + reports.reports().size() + " reports:");
        reports.reports().forEach(r -> System.out.println("  " + r));
    }
}

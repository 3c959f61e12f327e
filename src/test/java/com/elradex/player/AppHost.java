package com.elradex.player;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import contentserver.ContentServer;
import contentserver.StartPlayer;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Test helper: starts the app as its launcher does, on the host's validated network, and runs its main looper. */
public final class AppHost {
    private AppHost() {
    }

    /** Starts the content server's stand-in on its usual ports (port 443: one running at a time). */
    public static ContentServer startServer() throws Exception {
        ContentServer server = new ContentServer();
        server.start();
        return server;
    }

    /** Starts the app through its launcher intent, on the network the host has (none until a test goes online). */
    public static ActivityController<MainActivity> start() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup();
    }

    /** Starts the app as {@link #start} does, on the host's validated network. */
    public static ActivityController<MainActivity> startOnline() {
        StartPlayer.goOnline(RuntimeEnvironment.getApplication());
        return start();
    }

    public static MainActivity launch() {
        return startOnline().get();
    }

    /** Runs the main looper in real time until the condition holds; false when the time runs out. */
    public static boolean runUntil(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** Runs the main looper for the given real time. */
    public static void run(long ms) throws InterruptedException {
        runUntil(() -> false, ms);
    }
}

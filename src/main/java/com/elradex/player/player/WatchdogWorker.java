/*
 * Runs as a periodic WorkManager job that checks whether the player is on screen. Unless Watchdog
 * reports a stand-down, it looks up this package's process. If that process is missing or below
 * foreground importance, it starts MainActivity; if the player is on screen, it starts
 * WatchdogService instead. scheduleBackstop enqueues the job under one unique name with the KEEP
 * policy, so repeated calls do not pile up jobs. Every path in doWork returns success, so
 * WorkManager just waits for the next period.
 */
package com.elradex.player.player;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.elradex.player.MainActivity;

import java.util.List;
import java.util.concurrent.TimeUnit;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ListenableWorker.Result;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import unnamed.Watchdog;

/**
 * Periodic backstop for {@link WatchdogService}: makes sure the service is
 * running while the player is on screen, and relaunches the player when it
 * is not.
 */
public final class WatchdogWorker extends androidx.work.Worker {

    private static final String TAG = "PFP-WatchdogWork";
    private static final String WORK_NAME = "pfp-watchdog-backstop";
    public static final Companion Companion = new Companion(null);

    public WatchdogWorker(Context context, androidx.work.WorkerParameters params) {
        super(context, params);
    }

    @Override
    public final Result doWork() {
        Context context = getApplicationContext();

        // Stand-down is honoured here too.
        if (Watchdog.isStandingDown(context)) {
            Log.i(TAG, "backstop fired but the watchdog is standing down — leaving it alone");
            return Result.success();
        }

        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo player = null;
        // A failure while listing processes leaves player null, which is treated like a dead
        // process and leads to a relaunch.
        try {
            List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
            if (processes != null) {
                player = null;
                for (ActivityManager.RunningAppProcessInfo processInfo : processes) {
                    if (Intrinsics.areEqual(processInfo.processName, context.getPackageName())) {
                        player = processInfo;
                        break;
                    }
                }
            }
        } catch (Exception ignored) {
            player = null;
        }

        // Importance numbers grow as a process becomes less visible, so anything above
        // IMPORTANCE_FOREGROUND (100) counts as off screen. For example, a cached process (400)
        // triggers a relaunch.
        if (player == null || player.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
            Log.w(TAG, "backstop fired and the player is NOT on screen — relaunching it");
            try {
                context.startActivity(new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (Exception e) {
                Log.e(TAG, "backstop relaunch threw", e);
            }
        } else {
            Log.i(TAG, "backstop fired, player is on screen — ensuring watchdog is running");
            // WatchdogService's onStartCommand only returns START_STICKY, so starting it again
            // while it runs changes nothing; this call only matters when the service has died.
            WatchdogService.Companion.startWatchdogService(context);
        }
        return Result.success();
    }

    /** Schedules the periodic backstop (see {@link Companion#scheduleBackstop}). */
    public static final void schedule(Context context) {
        Companion.scheduleBackstop(context);
    }

    /** Companion Object */
    public static final class Companion {

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }

        /** Enqueues the 15-minute periodic backstop, keeping an existing one. */
        public static final void scheduleBackstop(Context context) {
            try {
                // The clamp to the range MIN_PERIODIC_FLEX_MILLIS (5 minutes) to 900000 leaves
                // 900000 ms, i.e. 15 minutes, unchanged.
                long flex = RangesKt.coerceIn(900000L, PeriodicWorkRequest.MIN_PERIODIC_FLEX_MILLIS, 900000L);
                // Period and flex are both 900000 ms, so each run may fall anywhere within its
                // 15-minute window.
                PeriodicWorkRequest.Builder builder = new PeriodicWorkRequest.Builder(WatchdogWorker.class, 900000L, TimeUnit.MILLISECONDS, flex, TimeUnit.MILLISECONDS);
                PeriodicWorkRequest request = builder.build();
                WorkManager workManager = WorkManager.getInstance(context);
                // KEEP leaves an already enqueued backstop and its timing in place, so calling
                // this on every boot does not restart the period.
                workManager.enqueueUniquePeriodicWork(WORK_NAME, ExistingPeriodicWorkPolicy.KEEP, request);
            } catch (Exception e) {
                Log.e(TAG, "failed to enqueue watchdog backstop", e);
            }
        }
    }
}

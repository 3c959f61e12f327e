package com.elradex.player.player;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.elradex.player.MainActivity;

import java.util.Collections;
import java.util.List;

import unnamed.GeneralHelpers;
import unnamed.Objects2;
import unnamed.Watchdog;
import unnamed.a01;
import unnamed.a20;
import unnamed.ey0;
import unnamed.f02;
import unnamed.hr;
import unnamed.kk0;
import unnamed.mz1;
import unnamed.wz1;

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
    public final kk0 g() {
        Context context = a();

        // Stand-down is honoured here too.
        if (Watchdog.isStandingDown(context)) {
            Log.i(TAG, "backstop fired but the watchdog is standing down — leaving it alone");
            return new kk0();
        }

        Object systemService = context.getSystemService("activity");
        ActivityManager manager = (ActivityManager) systemService;
        ActivityManager.RunningAppProcessInfo player = null;
        try {
            List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
            if (processes != null) {
                player = null;
                for (Object processInfo : processes) {
                    if (Objects2.areEqual(((ActivityManager.RunningAppProcessInfo) processInfo).processName, context.getPackageName())) {
                        player = (ActivityManager.RunningAppProcessInfo) processInfo;
                        break;
                    }
                }
            }
        } catch (Exception ignored) {
            player = null;
        }

        // Unlike the service, there is no grace period: any non-foreground state when the backstop
        // fires triggers a relaunch.
        if (player == null || player.importance > 100 /* IMPORTANCE_FOREGROUND */) {
            Log.w(TAG, "backstop fired and the player is NOT on screen — relaunching it");
            try {
                context.startActivity(new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (Exception e) {
                Log.e(TAG, "backstop relaunch threw", e);
            }
        } else {
            Log.i(TAG, "backstop fired, player is on screen — ensuring watchdog is running");
            // The service is only started on this branch, not after a relaunch.
            WatchdogService.Companion.startWatchdogService(context);
        }
        return new kk0();
    }

    /** Companion Object */
    public static final class Companion {

        public Companion(hr marker) {
            this();
        }

        private Companion() {
        }

        /** Enqueues the 15-minute periodic backstop, keeping an existing one. */
        public static final void scheduleBackstop(Context context) {
            try {
                ey0 builder = new ey0(WatchdogWorker.class, (byte) 1);
                f02 spec = builder.b;
                spec.h = 900000L;
                // The clamp to the range 300000 to 900000 leaves 900000 ms, i.e. 15 minutes,
                // unchanged.
                spec.i = GeneralHelpers.clamp(900000L, 300000L, 900000L);
                a01 request = (a01) builder.a();
                wz1 workManager = wz1.a(context);
                // KEEP with a fixed name means calling this on every boot leaves the existing
                // backstop in place instead of adding a second one.
                a20 policy = a20.KEEP;
                new mz1(workManager, "pfp-watchdog-backstop", policy, Collections.singletonList(request), 0).a();
            } catch (Exception e) {
                Log.e(TAG, "failed to enqueue watchdog backstop", e);
            }
        }
    }
}

package com.elradex.player.player;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;

import com.elradex.player.MainActivity;

import java.io.File;
import java.util.List;

import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import unnamed.ForegroundHelper;
import unnamed.Watchdog;
import unnamed.WatchdogTick;
import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Foreground service that keeps the player on screen, relaunching it when its
 * process is gone or it stays off the screen for too long.
 */
public final class WatchdogService extends Service {

    private static final String TAG = "PFP-Watchdog";
    private static final String CHANNEL_ID = "pfp_watchdog";
    private static final int NOTIFICATION_ID = 1042;

    private static final long POLL_MS = 5_000L;

    /** Hold off before bringing the player back. */
    private static final long BACKGROUND_GRACE_MS = 10_000L;
    /** Minimum gap between two relaunches. */
    private static final long RELAUNCH_MIN_GAP_MS = 10_000L;

    /** How long the player may be stuck off the screen before we say so loudly. */
    private static final long UNRECOVERABLE_ALARM_MS = 60_000L;

    public static final Companion Companion = new Companion(null);

    /** Elapsed realtime of the last observed foreground state. */
    private long lastForegroundAt = SystemClock.elapsedRealtime();
    /**
     * Stays 0 until the first relaunch; updateUnrecoverableState tracks nothing before then.
     */
    private long lastRelaunchAt;

    /** When the player went off the screen with no relaunch having landed. 0 = not tracking. */
    private long unrecoverableSince;
    /**
     * Set once the stuck-player error is logged, so it is logged once until the player recovers.
     */
    private boolean alarmed;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable tick;

    /** Exposes the service's main-thread handler. */
    public static final Handler handlerOf(WatchdogService service) {
        return service.handler;
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public final IBinder onBind(Intent intent) {
        // Started only; binding is refused.
        return null;
    }

    @Override
    public final void onCreate() {
        super.onCreate();

        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // IMPORTANCE_MIN keeps the required foreground notification as unobtrusive as possible.
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Player watchdog", NotificationManager.IMPORTANCE_MIN);
        channel.setDescription("Keeps Brightwall Signage on screen");
        manager.createNotificationChannel(channel);

        Notification.Builder builder = new Notification.Builder(this, CHANNEL_ID);
        builder.setContentTitle("Brightwall Signage");
        builder.setContentText("Keeping the player on screen");
        builder.setSmallIcon(android.R.drawable.ic_menu_view);
        builder.setOngoing(true);
        Notification notification = builder.build();
        // From API 34 the foreground start goes through ForegroundHelper.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            ForegroundHelper.start(this, notification);
        } else {
            startForeground(NOTIFICATION_ID, notification);
        }

        // The tick runs on the main looper; onDestroy clears it.
        tick = new WatchdogTick(this);
        handler.post(tick);
        Log.i(TAG, "watchdog started, pid=" + android.os.Process.myPid());

        // Device Owner is exempt from background-start restrictions, so the
        // missing overlay permission only matters when it is not one.
        boolean deviceOwner = false;
        try {
            DevicePolicyManager dpm = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
            deviceOwner = dpm.isDeviceOwnerApp(getPackageName());
        } catch (Exception ignored) {
        }
        // Below Android 10 there is no background-start restriction, so there is nothing to warn
        // about.
        if (deviceOwner || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return;
        }
        if (Settings.canDrawOverlays(this)) {
            return;
        }
        Log.w(TAG, "'Display over other apps' is not granted yet — relaunches will not work until it is.");
    }

    @Override
    public final void onDestroy() {
        // A null token removes every pending callback, so no tick runs after the service is gone.
        handler.removeCallbacksAndMessages(null);
        Log.i(TAG, "watchdog stopping, pid=" + android.os.Process.myPid());
        super.onDestroy();
    }

    /**
     * One check per poll: relaunch the player if its process is gone or it has
     * been off the screen for longer than the grace period.
     */
    public final void checkPlayerState() {
        // While standing down, skip the check and keep the clock fresh, so the
        // time spent standing down is not counted as off-screen time.
        if (Watchdog.isStandingDown(this)) {
            lastForegroundAt = SystemClock.elapsedRealtime();
            return;
        }

        ActivityManager.RunningAppProcessInfo player = null;
        // A null list leaves player null, which is treated as the process being gone.
        List<ActivityManager.RunningAppProcessInfo> processes = ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getRunningAppProcesses();
        if (processes != null) {
            player = null;
            for (ActivityManager.RunningAppProcessInfo processInfo : processes) {
                if (Intrinsics.areEqual(processInfo.processName, getPackageName())) {
                    player = processInfo;
                    break;
                }
            }
        }
        if (player == null) {
            // Counts as not recovered toward the one-minute alarm, but only after a relaunch has
            // happened.
            updateUnrecoverableState(false);
            Log.w(TAG, "player process is gone — relaunching");
            relaunchPlayer("process died");
            return;
        }

        // Age of the player's "P:<timestamp>" screen-state flag, or -1 when the
        // flag is missing, malformed, in the future or older than an hour.
        long offScreenForMs = -1L;
        try {
            File flag = new File(getFilesDir(), "player-screen-state");
            if (flag.exists()) {
                // Example: "P:1000000" read at a current time of 1012000 gives an age of 12000 ms,
                // past the grace, so the player is relaunched.
                List parts = StringsKt.split(StringsKt.trim(FilesKt.readText(flag, Charsets.UTF_8)).toString(), new String[]{":"}, false, 0);
                if (parts.size() == 2 && Intrinsics.areEqual(parts.get(0), "P")) {
                    Long stampedAt = StringsKt.toLongOrNull((String) parts.get(1));
                    if (stampedAt != null) {
                        long age = System.currentTimeMillis() - stampedAt;
                        // The stamp is wall-clock time, so a clock change can make the age
                        // negative or huge; both are discarded and the importance check is used.
                        if (age >= 0L && age <= 3600000L) {
                            offScreenForMs = age;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "could not read the screen-state flag", e);
        }
        // A usable flag decides on its own: under 10 s nothing happens, and this branch never
        // marks recovery or refreshes lastForegroundAt.
        if (offScreenForMs >= 0) {
            if (offScreenForMs >= BACKGROUND_GRACE_MS) {
                updateUnrecoverableState(false);
                Log.w(TAG, "player not the top activity for " + offScreenForMs + "ms — bringing it back");
                relaunchPlayer("backgrounded for " + offScreenForMs + "ms");
            }
            return;
        }

        // No usable flag: fall back to the process importance.
        if (player.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
            updateUnrecoverableState(true);
            lastForegroundAt = SystemClock.elapsedRealtime();
            return;
        }

        // With the screen off, off-screen time does not count.
        PowerManager power = (PowerManager) getSystemService(POWER_SERVICE);
        if (!power.isInteractive()) {
            lastForegroundAt = SystemClock.elapsedRealtime();
            return;
        }
        // Uses elapsedRealtime, which wall-clock changes do not affect.
        long backgroundedForMs = SystemClock.elapsedRealtime() - lastForegroundAt;
        if (backgroundedForMs < BACKGROUND_GRACE_MS) {
            return;
        }
        updateUnrecoverableState(false);
        Log.w(TAG, "player off screen for " + backgroundedForMs + "ms — bringing it back");
        relaunchPlayer("backgrounded for " + backgroundedForMs + "ms");
    }

    /**
     * Track the case this watchdog cannot fix, and say so plainly.
     *
     * Once a relaunch has been requested and the player still has not come
     * back for a minute, log why the start may be blocked; from Android 10 the
     * usual cause is the background activity-start restriction, which the
     * "Display over other apps" permission lifts.
     */
    public final void updateUnrecoverableState(boolean recovered) {
        boolean deviceOwner = false;
        if (recovered) {
            unrecoverableSince = 0L;
            alarmed = false;
            return;
        }
        if (lastRelaunchAt == 0L) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        // The first failing check only starts the clock. E.g. started at 100000, a check at 165000
        // gives 65 s and logs once.
        if (unrecoverableSince == 0L) {
            unrecoverableSince = now;
            return;
        }
        if (alarmed) {
            return;
        }
        long stuckForMs = now - unrecoverableSince;
        if (stuckForMs < UNRECOVERABLE_ALARM_MS) {
            return;
        }
        alarmed = true;
        long stuckForSeconds = stuckForMs / 1000;
        // Device Owner is exempt from background-start restrictions, so the
        // missing overlay permission cannot be the cause then.
        try {
            DevicePolicyManager dpm = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
            deviceOwner = dpm.isDeviceOwnerApp(getPackageName());
        } catch (Exception ignored) {
        }
        StringBuilder reason = new StringBuilder();
        if (deviceOwner) {
            reason.append("This device is a Device Owner, which is exempt.");
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            reason.append("This device predates background-start restrictions.");
        } else if (Settings.canDrawOverlays(this)) {
            reason.append("'Display over other apps' IS granted, so the block is something else.");
        } else {
            reason.append("'Display over other apps' (SYSTEM_ALERT_WINDOW) is NOT granted — grant it for this package, or the watchdog can never relaunch.");
        }
        Log.e(TAG, "the player has not come back for " + stuckForSeconds + "s despite repeated relaunches. " + reason + " The screen is dark and the watchdog cannot fix it.");
    }

    public final void relaunchPlayer(String why) {
        long now = SystemClock.elapsedRealtime();
        // Since lastRelaunchAt starts at 0, even the first relaunch is refused while uptime is
        // under 10 s.
        if (now - lastRelaunchAt < RELAUNCH_MIN_GAP_MS) {
            return;
        }
        lastRelaunchAt = now;
        try {
            startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            // The watchdog asked for this, so hold off the next check for a
            // moment rather than immediately asking again.
            lastForegroundAt = now;
            Log.i(TAG, "relaunch requested (" + why + ")");
        } catch (Exception e) {
            Log.e(TAG, "relaunch threw (" + why + ")", e);
        }
    }

    /** Starts the watchdog service (see {@link Companion#startWatchdogService}). */
    public static final void start(Context context) {
        Companion.startWatchdogService(context);
    }

    /** Companion Object */
    public static final class Companion {

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }

        public static final void startWatchdogService(Context context) {
            try {
                // startForegroundService requires the service to call startForeground promptly,
                // which onCreate does. Failures are logged, not thrown.
                context.startForegroundService(new Intent(context, WatchdogService.class));
            } catch (Exception e) {
                Log.e(TAG, "failed to start watchdog service", e);
            }
        }
    }
}

/*
 * Drives the watchdog service under Robolectric on a virtual main looper. Each test advances the
 * looper with idle() so the service's ticks run, sets which processes the ActivityManager shadow
 * reports, and reads the application shadow's started-activity queue to see whether the player was
 * brought back. Launching the app records started activities of its own, so the queue is cleared
 * before each step under test. Watchdog snoozes hold the service back: the tests clear them first
 * and set one again to check standing down.
 */
package com.elradex.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.util.Log;
import com.elradex.player.player.WatchdogService;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import unnamed.Watchdog;

/** The watchdog service: started with the app, ticking every 5 s, and its relaunch rules. */
@RunWith(RobolectricTestRunner.class)
public class WatchdogTest {
    /**
     * The Robolectric application; its shadow records the started services and activities that the
     * assertions read.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void serviceStartsWithTheAppAndBringsThePlayerBackWhenItsProcessIsGone() {
        // Starting the app is what should start the watchdog; the returned activity is needed to
        // clear the snooze.
        MainActivity activity = AppHost.start().get();

        // The intent is found by class name among every service the app started, so no start gives
        // null and fails the next check.
        Intent started = startedService(WatchdogService.class.getName());
        assertNotNull("the app starts the watchdog service", started);
        // Robolectric does not run a service from startService, so it is built from the recorded
        // intent and created here.
        WatchdogService service = Robolectric.buildService(WatchdogService.class, started).create().get();
        assertNotNull("runs in the foreground", shadowOf(service).getLastForegroundNotification());

        // The start's own prompts snooze it; once cleared, a gone process is noticed within a tick.
        Watchdog.clearSnooze(activity);
        // Lets the pending ticks run after the snooze is cleared; the next line drops whatever
        // they started, so only a later relaunch counts.
        idle(10_000);
        shadowOf(app).clearNextStartedActivities();
        // An empty process list is how the shadow reports that the player's process is gone.
        setProcesses(Collections.emptyList());
        idle(5_000);
        assertRelaunched();
    }

    @Test
    public void relaunchesOnAStaleScreenStateFlagOnlyAndNeverWhileStandingDown() throws Exception {
        // setup() takes the activity through create, start and resume; the pause that follows is
        // what the flag file read below records.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.pause();
        Watchdog.clearSnooze(controller.get());
        WatchdogService service = Robolectric.buildService(WatchdogService.class).create().get();
        idle(10_000);
        shadowOf(app).clearNextStartedActivities();

        // Paused just now: under 10 s nothing happens.
        idle(5_000);
        // Null means nothing was started since the queue was cleared.
        assertNull(shadowOf(app).getNextStartedActivity());

        // The same flag 12 s old: the player is brought back.
        File flag = new File(app.getFilesDir(), "player-screen-state");
        String[] parts = new String(Files.readAllBytes(flag.toPath()), StandardCharsets.UTF_8).split(":");
        // Taking 12,000 ms off the stored time ages the flag past 10 s without waiting: a stamp of
        // 100,000 becomes 88,000.
        Files.write(flag.toPath(), (parts[0] + ":" + (Long.parseLong(parts[1]) - 12_000)).getBytes(StandardCharsets.UTF_8));
        idle(5_000);
        assertRelaunched();

        // Standing down (e.g. an install confirmation), even a gone process is left alone.
        Watchdog.snooze(app, Watchdog.INSTALL_PROMPT_MS, "install confirmation");
        setProcesses(Collections.emptyList());
        idle(30_000);
        assertNull(shadowOf(app).getNextStartedActivity());
        service.onDestroy();
    }

    @Test
    public void saysOnceWhenThePlayerCannotBeBroughtBack() {
        // The list is emptied before the service exists, and it stays empty whatever relaunch is
        // tried, so every tick sees the player gone.
        setProcesses(Collections.emptyList());
        Robolectric.buildService(WatchdogService.class).create();
        // Three minutes give many failing ticks, yet the count must be exactly one error.
        idle(3 * 60_000);
        long errors = ShadowLog.getLogsForTag("PFP-Watchdog").stream()
                .filter(l -> l.type == Log.ERROR && l.msg.contains("has not come back"))
                .count();
        assertEquals(1, errors);
    }

    /**
     * The relaunch must target MainActivity and carry FLAG_ACTIVITY_NEW_TASK, which a start from a
     * non-activity context needs.
     */
    private void assertRelaunched() {
        Intent relaunch = shadowOf(app).getNextStartedActivity();
        assertNotNull("the player is relaunched", relaunch);
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
        assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    private Intent startedService(String className) {
        for (Intent intent : shadowOf(app).getAllStartedServices()) {
            if (intent.getComponent() != null && className.equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    private void setProcesses(List<ActivityManager.RunningAppProcessInfo> processes) {
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(processes);
    }

    /**
     * Advances the looper's virtual clock and runs every task due in that span, so 5-second ticks
     * fire without real waiting.
     */
    private static void idle(long ms) {
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(ms));
    }
}

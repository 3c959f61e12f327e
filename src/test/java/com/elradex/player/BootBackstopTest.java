/*
 * Robolectric tests of how the player is kept alive: the unique periodic WorkManager backstop, the
 * WatchdogWorker's choice between relaunching MainActivity and restarting WatchdogService, and the
 * starts on boot, on first unlock and on package replacement. Each case drives the real receivers
 * or worker, then reads what they started from the shadow application's queues of started
 * activities and services. Each queue read pops one entry, so the checks follow the order things
 * were started.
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
import android.os.UserManager;
import androidx.work.Data;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;
import com.elradex.player.player.WatchdogService;
import com.elradex.player.player.WatchdogWorker;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import unnamed.Watchdog;

/** The WorkManager backstop and the boot and package-replaced starts. */
@RunWith(RobolectricTestRunner.class)
public class BootBackstopTest {
    /**
     * Unique work name the backstop is enqueued under; backstops() looks up its WorkInfos by this
     * name.
     */
    private static final String WORK_NAME = "pfp-watchdog-backstop";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void appStartEnqueuesOneFifteenMinuteBackstop() throws Exception {
        AppHost.start();
        List<WorkInfo> first = backstops();
        assertEquals(1, first.size());
        // 15 minutes is 900000 ms, the repeat interval the periodic request must carry.
        assertEquals(TimeUnit.MINUTES.toMillis(15), first.get(0).getPeriodicityInfo().getRepeatIntervalMillis());

        WatchdogWorker.schedule(app);
        List<WorkInfo> again = backstops();
        assertEquals(1, again.size());
        assertEquals("KEEP leaves the first one in place", first.get(0).getId(), again.get(0).getId());
    }

    @Test
    public void backstopRelaunchesAnAbsentPlayerRestartsTheServiceOtherwiseAndHonoursStandDown() {
        // A snooze of Watchdog.EXIT_MS makes the backstop stand down, so it starts neither an
        // activity nor the service.
        Watchdog.snooze(app, Watchdog.EXIT_MS, "operator exit");
        runBackstop();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(shadowOf(app).getNextStartedService());

        // The rest of the test expects the backstop to act again once this file in the app's files
        // dir is gone.
        new java.io.File(app.getFilesDir(), "watchdog-suppress-until").delete();
        // A foreground process named after the package counts as a running player, so the backstop
        // only restarts the service.
        ActivityManager.RunningAppProcessInfo player =
                new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, new String[0]);
        player.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        setProcesses(Collections.singletonList(player));
        runBackstop();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(WatchdogService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Cached importance, and then no process at all, both count as an absent player and
        // relaunch it in a new task.
        player.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        runBackstop();
        assertPlayerStarted(Intent.FLAG_ACTIVITY_NEW_TASK);
        setProcesses(Collections.emptyList());
        runBackstop();
        assertPlayerStarted(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void bootCompletedStartsPlayerServiceAndBackstop() throws Exception {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Delivers the broadcast and runs what the receiver posts before the checks.
        ShadowLooper.idleMainLooper();
        assertPlayerStarted(Intent.FLAG_ACTIVITY_NEW_TASK);
        assertEquals(WatchdogService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(1, backstops().size());
    }

    @Test
    public void bootBeforeFirstUnlockWaitsForUserUnlocked() {
        // While the user is still locked the boot broadcast starts nothing; the first
        // USER_UNLOCKED then starts the player.
        shadowOf(app.getSystemService(UserManager.class)).setUserUnlocked(false);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(app).getNextStartedActivity());

        shadowOf(app.getSystemService(UserManager.class)).setUserUnlocked(true);
        app.sendBroadcast(new Intent(Intent.ACTION_USER_UNLOCKED));
        ShadowLooper.idleMainLooper();
        assertPlayerStarted(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Only the first unlock after boot counts.
        app.sendBroadcast(new Intent(Intent.ACTION_USER_UNLOCKED));
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void packageReplacedRelaunchesThePlayerInAFreshTask() {
        // setPackage aims the broadcast at this app; the relaunch must also clear the old task.
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.getPackageName()));
        ShadowLooper.idleMainLooper();
        assertPlayerStarted(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }

    private void assertPlayerStarted(int flags) {
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull("the player is started", started);
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // All requested flag bits must be set; extra flags are allowed.
        assertTrue((started.getFlags() & flags) == flags);
    }

    private List<WorkInfo> backstops() throws Exception {
        // Blocks up to 10 seconds for WorkManager's future; a timeout fails the test with an
        // exception.
        return WorkManager.getInstance(app).getWorkInfosForUniqueWork(WORK_NAME).get(10, TimeUnit.SECONDS);
    }

    private void runBackstop() {
        // A fresh random id, empty input data and Runnable::run as a direct executor; doWork is
        // called on this thread and its result is not checked.
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, 0, Runnable::run, null, null, null, null);
        new WatchdogWorker(app, params).doWork();
    }

    private void setProcesses(List<ActivityManager.RunningAppProcessInfo> processes) {
        // Replaces the processes ActivityManager reports, which decide above whether the backstop
        // relaunches the player or only restarts the service.
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(processes);
    }
}

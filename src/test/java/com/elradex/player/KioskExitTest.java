/*
 * Checks how the main activity sets up kiosk mode at start and how it leaves. As device owner, the
 * activity is expected to set the lock-task allowlist, grant permissions itself and unhide a
 * blocked package. Without device owner, it is expected to ask the user and stand the watchdog
 * down while those prompts are open. The exit tests follow the button that a key press or touch
 * brings up, through leaving lock task, starting the home screen, stopping the watchdog service
 * and finishing.
 */
package com.elradex.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import com.elradex.player.admin.DeviceAdminReceiver;
import com.elradex.player.player.WatchdogService;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import unnamed.Watchdog;

/** The device-owner baseline policies at start, the prompts without it, and the exit button. */
@RunWith(RobolectricTestRunner.class)
public class KioskExitTest {
    /**
     * Permissions a device owner grants by policy, so no runtime dialog is needed for them.
     */
    private static final String[] GRANTED = {
        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.BLUETOOTH_CONNECT,
    };
    private Application app;
    private DevicePolicyManager dpm;
    private ComponentName admin;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        dpm = app.getSystemService(DevicePolicyManager.class);
        // The admin receiver component that every policy call is made for.
        admin = new ComponentName(app, DeviceAdminReceiver.class);
    }

    @Test
    public void asDeviceOwnerWithKioskOnTheStartAppliesTheBaselinePolicies() {
        shadowOf(dpm).setDeviceOwner(admin);
        // Settings is installed and hidden before start, so the test can see the activity unhide
        // it; the assertTrue confirms the hide took effect first.
        PackageInfo settings = new PackageInfo();
        settings.packageName = "com.android.settings";
        shadowOf(app.getPackageManager()).installPackage(settings);
        assertTrue(dpm.setApplicationHidden(admin, "com.android.settings", true));
        setPref("cms_kiosk_enabled", true);

        MainActivity activity = AppHost.start().get();

        // The allowlist must hold exactly this app's package and nothing else.
        assertArrayEquals(new String[] {app.getPackageName()}, dpm.getLockTaskPackages(admin));
        for (String permission : GRANTED) {
            assertEquals(permission, DevicePolicyManager.PERMISSION_GRANT_STATE_GRANTED,
                    dpm.getPermissionGrantState(admin, app.getPackageName(), permission));
        }
        assertFalse("hidden blocklisted package restored", dpm.isApplicationHidden(admin, "com.android.settings"));
        // Because the grants came from policy, no permission request was made.
        assertNull("no permission dialog", shadowOf(activity).getLastRequestedPermission());
        assertFalse(Watchdog.isStandingDown(app));
    }

    @Test
    public void asDeviceOwnerWithKioskOffTheAllowlistIsCleared() {
        shadowOf(dpm).setDeviceOwner(admin);
        // The allowlist is filled beforehand so that clearing it can be seen; the kiosk preference
        // is left unset here.
        dpm.setLockTaskPackages(admin, new String[] {app.getPackageName()});

        AppHost.start();

        assertEquals(0, dpm.getLockTaskPackages(admin).length);
    }

    @Test
    public void notDeviceOwnerNothingIsAppliedAndTheLocationAndOverlayPromptsAreShown() {
        setPref("cms_kiosk_enabled", true);

        MainActivity activity = AppHost.start().get();

        assertFalse(dpm.isLockTaskPermitted(app.getPackageName()));
        // Without device owner nothing is granted, and only fine location is asked for.
        assertFalse(shadowOf(dpm).isPermissionGranted(app.getPackageName(), Manifest.permission.ACCESS_FINE_LOCATION));
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        int overlayPrompts = 0;
        // Drains every started activity, so the count finds a repeated overlay prompt anywhere in
        // the list.
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(started.getAction())) {
                overlayPrompts++;
            }
        }
        assertEquals("overlay prompt shown once", 1, overlayPrompts);
        assertTrue("the watchdog stands down while the prompts are open", Watchdog.isStandingDown(app));
    }

    @Test
    public void aKeyOrTouchShowsTheExitButtonForTenSecondsAndPressingItLeaves() {
        MainActivity activity = AppHost.start().get();
        View exit = activity.findViewById(R.id.exit_button);
        assertEquals(View.GONE, exit.getVisibility());

        // A DPAD_CENTER key down is enough to show the button.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        assertEquals(View.VISIBLE, exit.getVisibility());
        // After 10 s on the looper's clock the button hides itself again.
        idle(10_000);
        assertEquals(View.GONE, exit.getVisibility());

        // Both the down time and the event time are set to the current uptime.
        long now = SystemClock.uptimeMillis();
        activity.findViewById(R.id.root_layout)
                .dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10f, 10f, 0));
        assertEquals(View.VISIBLE, exit.getVisibility());

        // Sets up what exit has to undo: lock task is on, the watchdog is not snoozed, and the
        // list of started activities is empty, so the home intent read below is the one exit
        // started.
        activity.startLockTask();
        Watchdog.clearSnooze(activity);
        shadowOf(app).clearNextStartedActivities();
        exit.performClick();

        assertFalse("left lock task", shadowOf(activity).isLockTask());
        Intent home = shadowOf(app).getNextStartedActivity();
        assertNotNull("home released", home);
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertTrue("watchdog snoozed", Watchdog.isStandingDown(app));
        // Exit also stops the watchdog service, which is the first service stopped here.
        assertEquals(WatchdogService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitKeepsALockedHomeApp() {
        setPref("cms_set_as_home", true);
        MainActivity activity = AppHost.start().get();
        shadowOf(app).clearNextStartedActivities();

        // With set-as-home on, this call starts no home activity but still finishes.
        activity.exitApp(true, false);

        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    private void setPref(String key, boolean value) {
        // Mode 0 is MODE_PRIVATE, on the same file the app reads at start.
        app.getSharedPreferences("ElraDexPlayerPrefs", 0).edit().putBoolean(key, value).commit();
    }

    private static void idle(long ms) {
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(ms));
    }
}

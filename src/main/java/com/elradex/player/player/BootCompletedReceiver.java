/*
 * Starts the player after boot. On BOOT_COMPLETED it launches MainActivity at once if the user is
 * already unlocked. Otherwise it registers a runtime UserUnlockedReceiver built around this
 * receiver, which defers the start until USER_UNLOCKED. launchMainActivity is the shared start
 * path for both cases: it opens MainActivity in a new task, starts WatchdogService and schedules
 * the WatchdogWorker backstop.
 */
package com.elradex.player.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.UserManager;
import android.util.Log;

import com.elradex.player.MainActivity;

import unnamed.UserUnlockedReceiver;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class BootCompletedReceiver extends BroadcastReceiver {

    private static final String TAG = "PFP-Boot";
    public static final Companion Companion = new Companion(null);

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // An intent without an action is ignored here, because a null string reaching the switch
        // would throw a NullPointerException.
        if (action == null) {
            return;
        }

        switch (action) {
            case Intent.ACTION_BOOT_COMPLETED:
                UserManager userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
                if (userManager.isUserUnlocked()) {
                    Log.d(TAG, "BOOT_COMPLETED — launching MainActivity");
                    launchMainActivity(context);
                    return;
                } else {
                    // Direct Boot enabled — wait for the first unlock after boot.
                    Log.d(TAG, "Boot in Direct Boot mode — deferring until USER_UNLOCKED");
                    // The runtime receiver wraps this instance; the ACTION_USER_UNLOCKED case
                    // handles USER_UNLOCKED when it reaches this receiver directly.
                    context.getApplicationContext().registerReceiver(new UserUnlockedReceiver(this), new IntentFilter(Intent.ACTION_USER_UNLOCKED));
                    return;
                }
            case Intent.ACTION_USER_UNLOCKED:
                Log.d(TAG, "USER_UNLOCKED — launching MainActivity (deferred boot start)");
                launchMainActivity(context);
                return;
            default:
                return;
        }
    }

    public static void launchMainActivity(Context context) {
        Intent launchIntent = new Intent(context, MainActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is needed because a receiver's Context is not an Activity.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(launchIntent);
        // The watchdog service and the periodic backstop start right after the activity request,
        // both at boot and after a deferred unlock.
        WatchdogService.Companion.startWatchdogService(context);
        WatchdogWorker.Companion.scheduleBackstop(context);
    }

    /** Companion Object */
    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }
}

/*
 * Relaunches MainActivity after this app's own package has been replaced. It acts only on
 * MY_PACKAGE_REPLACED and starts the activity in a fresh task.
 */
package com.elradex.player.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.elradex.player.MainActivity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class PackageReplacedReceiver extends BroadcastReceiver {

    private static final String TAG = "PackageReplaced";
    public static final Companion Companion = new Companion(null);

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (!Intrinsics.areEqual(intent.getAction(), Intent.ACTION_MY_PACKAGE_REPLACED)) {
            return;
        }
        Log.i(TAG, "MY_PACKAGE_REPLACED received — relaunching MainActivity");
        Intent launchIntent = new Intent(context, MainActivity.class);
        // CLEAR_TASK together with NEW_TASK drops any activities left in the task, so MainActivity
        // starts alone in it.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        try {
            context.startActivity(launchIntent);
        } catch (Exception e) {
            Log.e(TAG, "Failed to relaunch after self-upgrade", e);
        }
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

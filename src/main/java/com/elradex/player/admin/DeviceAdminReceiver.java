/*
 * Logs each device-admin event (enabling, disabling, and entering or leaving lock task mode) under
 * the PFP-DeviceAdmin tag. It then passes the event on to the platform DeviceAdminReceiver so its
 * default handling still runs.
 */
package com.elradex.player.admin;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public final class DeviceAdminReceiver extends android.app.admin.DeviceAdminReceiver {

    @Override
    public final void onEnabled(Context context, Intent intent) {
        Log.i("PFP-DeviceAdmin", "Device admin enabled");
        // Each of the four overrides logs first and then calls super, so the base class behaviour
        // is kept.
        super.onEnabled(context, intent);
    }

    @Override
    public final void onDisabled(Context context, Intent intent) {
        Log.i("PFP-DeviceAdmin", "Device admin disabled");
        super.onDisabled(context, intent);
    }

    @Override
    public final void onLockTaskModeEntering(Context context, Intent intent, String pkg) {
        // pkg is the package entering lock task mode, logged as given.
        Log.i("PFP-DeviceAdmin", "Lock task mode entering: pkg=" + pkg);
        super.onLockTaskModeEntering(context, intent, pkg);
    }

    @Override
    public final void onLockTaskModeExiting(Context context, Intent intent) {
        Log.i("PFP-DeviceAdmin", "Lock task mode exiting");
        super.onLockTaskModeExiting(context, intent);
    }
}

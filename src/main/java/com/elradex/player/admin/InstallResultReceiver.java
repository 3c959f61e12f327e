package com.elradex.player.admin;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import unnamed.ApkUpdater;
import unnamed.ProgressReporter;
import unnamed.InstallStatusReporter;
import unnamed.Watchdog;

/**
 * Receives the result of a {@link android.content.pm.PackageInstaller} session
 * and reports it.
 */
public final class InstallResultReceiver extends android.content.BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        // A missing status extra counts as failure, so an intent without one is reported as
        // install_failed.
        int status = intent.getIntExtra(android.content.pm.PackageInstaller.EXTRA_STATUS,
                android.content.pm.PackageInstaller.STATUS_FAILURE);
        String message = intent.getStringExtra(android.content.pm.PackageInstaller.EXTRA_STATUS_MESSAGE);

        if (status == android.content.pm.PackageInstaller.STATUS_SUCCESS) {
            Log.i("PFP-Updater", "Install SUCCEEDED");
            // Reports against the listener and version that ApkUpdater holds when the broadcast
            // arrives.
            new ProgressReporter(ApkUpdater.lastListener, ApkUpdater.pendingVersion)
                    .report("installed", MapsKt.emptyMap());
        } else if (status == android.content.pm.PackageInstaller.STATUS_PENDING_USER_ACTION) {
            // Only an install that set allowUserPrompt to true may show the dialog; a missing
            // extra means unattended.
            boolean allowed = intent.getBooleanExtra("allowUserPrompt", false);
            if (!allowed) {
                // Cannot prompt: this was an unattended update and the dialog
                // would cover the content.
                Log.e("PFP-Updater", "Install FAILED (needs user action) — NOT showing the system dialog, "
                        + "because this was an unattended update and the dialog would cover the content. "
                        + "Grant 'Install unknown apps' on this device, or use Install on device from the CMS with someone present.");
                InstallStatusReporter.reportProgress("needs_user_action",
                        "Install needs a tap on the device. Allow 'Install unknown apps' for Brightwall Signage, or use Install on device with someone present.");
                return;
            }

            // An attended install: open the system confirmation dialog so the
            // install can complete.
            Intent confirm = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            if (confirm == null) {
                Log.e("PFP-Updater", "Install needs user action but no confirmation Intent was supplied");
                InstallStatusReporter.reportProgress("install_failed", "needs user action but no confirmation Intent was supplied");
                return;
            }

            Log.w("PFP-Updater", "Install requires user action — launching the system installer "
                    + "dialog. Unattended screens will sit here until someone taps Install.");
            try {
                // Stand the watchdog down for ten minutes while the dialog is up.
                Watchdog.snooze(context, Watchdog.INSTALL_PROMPT_MS, "OTA install confirmation dialog");
                // Needed because a receiver's context is not an activity.
                confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(confirm);
            } catch (Exception e) {
                Log.e("PFP-Updater", "Could not launch the installer confirmation", e);
                InstallStatusReporter.reportProgress("install_failed", "could not launch the installer confirmation: " + e.getMessage());
            }
        } else {
            // Report the installer's message, or its status code, cut to 200 characters.
            Log.e("PFP-Updater", "Install FAILED (status=" + status + "): "
                    + (message == null ? "no message" : message));
            // A null message becomes "installer status " plus the code, e.g. "installer status 1"
            // for STATUS_FAILURE.
            String truncated = StringsKt.take(message == null ? Intrinsics.stringPlus("installer status ", status) : message, 200);
            InstallStatusReporter.reportProgress("install_failed", truncated);
        }
    }
}

package unnamed;

import android.content.Context;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * Polls the Wi-Fi connection until the target SSID is joined or about
 * 2.5 minutes have passed, then reports the outcome once.
 *
 * Command results:
 *  - success (fast path)   -> "ok"
 *  - success (slow path)   -> "ok" + slow:true
 *  - failure (timeout)     -> "error" + join_timeout
 *  - failure (exception)   -> "error" + exception message
 */
public final class WifiJoinWatcher implements Runnable {

    /**
     * Shared flag: whichever path sets it first owns unregistering the receiver and reporting, so
     * exactly one report is logged.
     */
    public final AtomicBoolean done;
    /**
     * Compared against SystemClock.elapsedRealtime, so it must come from that clock too.
     */
    public final long startTimeMs;
    public final WifiManager wifiManager;
    public final String targetSsid;

    public final Context context;
    public final WifiJoinReceiver receiver;

    public final AppComponent host;
    public final String callbackId;
    public final String method;

    public final int networkId;


    public WifiJoinWatcher(AtomicBoolean done, long startTimeMs, WifiManager wifiManager, String targetSsid, Context context, WifiJoinReceiver receiver, AppComponent host, String callbackId, String method, int networkId) {
        this.done = done;
        this.startTimeMs = startTimeMs;
        this.wifiManager = wifiManager;
        this.targetSsid = targetSsid;
        this.context = context;
        this.receiver = receiver;

        this.host = host;
        this.callbackId = callbackId;
        this.method = method;

        this.networkId = networkId;
    }

        @Override
        public final void run() {
            try {
                while (true) {
                    // Exit if: success or we took too long.
                    if (done.get() || (SystemClock.elapsedRealtime() - startTimeMs) >= 150_000) {
                        break;
                    }

                    // Wait a bit before next check.
                    Thread.sleep(2_000);

                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    // The raw SSID has its surrounding quotes removed before it is compared with targetSsid.
                    String cleanSsid = wifiInfo != null && wifiInfo.getSSID() != null ? StringsKt.removeSurrounding(wifiInfo.getSSID(), "\"") : null;

                    // We're in if: SupplicantState.COMPLETED + connected to right SSID + got an IP address
                    if (wifiInfo != null && wifiInfo.getSupplicantState() == SupplicantState.COMPLETED && Intrinsics.areEqual(cleanSsid, targetSsid) && wifiInfo.getIpAddress() != 0) {
                        // First thread to get here wins (so we don't double-report / double-unregister).
                        if (!done.compareAndSet(false, true)) {
                            // Another path already reported, so return without logging.
                            return;
                        }

                        // Cleanly unregister broadcast so it doesn't stay armed forever.
                        try {
                            context.unregisterReceiver(receiver);
                        } catch (Exception ignored) {
                            // Already unregistered - that's fine.
                        }

                        // Report fast success.
                        ResultReporter.sendResultWithDefaults(host, callbackId, method, "ok", null, MapsKt.mapOf(new Pair("ssid", targetSsid), new Pair("method", "legacy"), new Pair("netId", networkId), new Pair("joined", Boolean.TRUE), new Pair("waitMs", SystemClock.elapsedRealtime() - startTimeMs)), 8);
                        return;
                    }
                }

                // Timed out (or already handled elsewhere).
                if (done.compareAndSet(false, true)) {
                    // stop listening
                    try {
                        context.unregisterReceiver(receiver);
                    } catch (Exception ignored) {
                        // already gone - fine
                    }

                    // sample current SSID for diagnostics
                    WifiInfo finalInfo = wifiManager.getConnectionInfo();
                    // After the timeout only the SSID is compared; supplicant state and IP address
                    // are not, so a matching SSID alone counts as a slow success.
                    String finalSsid = finalInfo != null && finalInfo.getSSID() != null
                            ? StringsKt.removeSurrounding(finalInfo.getSSID(), "\"")
                            : null;

                    if (Intrinsics.areEqual(finalSsid, targetSsid)) {
                        // Joined late: report success flagged as slow.
                        ResultReporter.sendResultWithDefaults(host, callbackId, method, "ok", null, MapsKt.mapOf(new Pair("ssid", targetSsid), new Pair("method", "legacy"), new Pair("netId", networkId), new Pair("joined", Boolean.TRUE), new Pair("slow", Boolean.TRUE), new Pair("waitMs", SystemClock.elapsedRealtime() - startTimeMs)), 8);
                        return;
                    } else {
                        // Logs currentSsid as "none" when there is no connection info or SSID.
                        ResultReporter.sendResult(host, callbackId, method, "error", "join_timeout", MapsKt.mapOf(new Pair("ssid", targetSsid), new Pair("method", "legacy"), new Pair("netId", networkId), new Pair("currentSsid", finalSsid == null ? "none" : finalSsid)));
                    }
                }

            } catch (Exception ex) {
                // Also covers InterruptedException from the sleep. If the flag is already set, the
                // exception is dropped without a report.
                if (done.compareAndSet(false, true)) {
                    try {
                        context.unregisterReceiver(receiver);
                    } catch (Exception ignored) {
                        // ok
                    }

                    ResultReporter.sendResultWithDefaults(host, callbackId, method, "error", ex.getMessage(), null, 16);
                }
            }
        }
}

package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * Listens for supplicant state changes during a legacy Wi-Fi join and reports the join as soon as
 * the target SSID is connected with an IP address. It shares the done flag with WifiJoinWatcher:
 * whichever sets it first unregisters this receiver and sends the one result.
 */
public final class WifiJoinReceiver extends BroadcastReceiver {
    public final AtomicBoolean done;
    public final Context context;
    public final AppComponent host;
    public final String callbackId;
    public final String method;
    public final String ssid;
    public final int networkId;

    public WifiJoinReceiver(AtomicBoolean done, Context context, AppComponent host, String callbackId, String method, String ssid, int networkId) {
        this.done = done;
        this.context = context;
        this.host = host;
        this.callbackId = callbackId;
        this.method = method;
        this.ssid = ssid;
        this.networkId = networkId;
    }

    @Override
    public void onReceive(Context receiverContext, Intent intent) {
        WifiManager wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo == null || wifiInfo.getSupplicantState() != SupplicantState.COMPLETED || wifiInfo.getIpAddress() == 0) {
            return;
        }
        String currentSsid = wifiInfo.getSSID() != null ? StringsKt.removeSurrounding(wifiInfo.getSSID(), "\"") : null;
        if (!Intrinsics.areEqual(currentSsid, this.ssid) || !this.done.compareAndSet(false, true)) {
            return;
        }
        try {
            this.context.unregisterReceiver(this);
        } catch (Exception ignored) {
            // Already unregistered.
        }
        ResultReporter.sendResultWithDefaults(this.host, this.callbackId, this.method, "ok", null, MapsKt.mapOf(new Pair("ssid", this.ssid), new Pair("method", "legacy"), new Pair("netId", this.networkId), new Pair("joined", Boolean.TRUE)), 8);
    }
}

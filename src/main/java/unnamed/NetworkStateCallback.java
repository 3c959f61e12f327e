/*
 * All three callbacks lead to changed, which stamps lastUpdate and passes the monitor's own
 * isOnline answer, not the network that was given, to each listener in list order.
 */
package unnamed;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * NetworkMonitor's callback for internet-capable networks: each change stamps lastUpdate and tells
 * the registered listeners whether the device is online now.
 */
public final class NetworkStateCallback extends ConnectivityManager.NetworkCallback {

    public final NetworkMonitor monitor;

    public NetworkStateCallback(NetworkMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void onAvailable(Network network) {
        changed();
    }

    @Override
    public void onLost(Network network) {
        changed();
    }

    @Override
    public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
        changed();
    }

    private void changed() {
        // The stamp is set before the listeners run, so they already see the new time.
        monitor.lastUpdate = System.currentTimeMillis();
        // Read once, so all listeners in one change get the same value; repeats are not filtered
        // out.
        boolean online = monitor.isOnline();
        for (Function1<Boolean, Unit> listener : monitor.listeners) {
            listener.invoke(online);
        }
    }
}

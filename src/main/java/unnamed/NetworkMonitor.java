/*
 * Tracks internet connectivity for the activity. The constructor gets the ConnectivityManager,
 * creates an empty listener list and a supervisor coroutine scope on the default dispatcher, and
 * registers networkCallback for networks that have the internet capability. isOnline asks
 * ConnectivityManager about the active network directly and does not read any state held by the
 * callback.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.util.Log;

import com.elradex.player.MainActivity;

import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;

public final class NetworkMonitor {
    /**
     * CopyOnWriteArrayList lets listeners be iterated while other threads add or remove them.
     */
    public final CopyOnWriteArrayList<Function1<Boolean, Unit>> listeners;
    public final ConnectivityManager connectivityManager;
    public final CoroutineScope scope;
    /**
     * Volatile, so a write from one thread is seen by reads on other threads.
     */
    public volatile long lastUpdate;
    public NetworkStateCallback networkCallback;

    public NetworkMonitor(MainActivity mainActivity) {
        Object systemService = mainActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getClass throws NullPointerException before the cast if the service is null.
        systemService.getClass();
        this.connectivityManager = (ConnectivityManager) systemService;
        this.listeners = new CopyOnWriteArrayList<>();
        // With a SupervisorJob, one failing child coroutine does not cancel the scope or the other
        // children.
        CompletableJob job = SupervisorKt.SupervisorJob(null);
        this.scope = CoroutineScopeKt.CoroutineScope(job.plus(Dispatchers.getDefault()));
        this.networkCallback = new NetworkStateCallback(this);
        NetworkRequest request = new NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build();
        this.connectivityManager.registerNetworkCallback(request, this.networkCallback);
    }

    public final boolean isOnline() {
        try {
            // getActiveNetwork returns null when there is no default network, which reads as
            // offline.
            Network activeNetwork = connectivityManager.getActiveNetwork();
            if (activeNetwork == null) {
                return false;
            }
            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
            if (networkCapabilities == null) {
                return false;
            }
            // Requires INTERNET and VALIDATED, so a network that only claims internet access
            // counts as offline.
            return networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        } catch (Exception e) {
            // Any failure, such as a SecurityException when network-state permission is missing,
            // is logged and reported as offline.
            Log.e("NetworkManager", "Error checking network availability", e);
            return false;
        }
    }
}

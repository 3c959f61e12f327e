package unnamed

import android.net.ConnectivityManager
import android.net.Network
import com.elradex.player.MainActivity

/**
 * MainActivity's callback for internet-capable networks: on every gain or loss it re-reads
 * reachability into isOnline and refreshes the offline indicator on the UI thread.
 */
class MainNetworkCallback(private val activity: MainActivity) : ConnectivityManager.NetworkCallback() {

    override fun onAvailable(network: Network) {
        update()
    }

    override fun onLost(network: Network) {
        update()
    }

    private fun update() {
        activity.runOnUiThread {
            if (!activity.isUiActive()) return@runOnUiThread
            activity.isOnline = activity.hasInternetConnection()
            activity.updateOfflineIndicator()
        }
    }
}

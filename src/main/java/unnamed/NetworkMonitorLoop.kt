package unnamed

import com.elradex.player.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

/**
 * Checks connectivity every 30 seconds while the scope is active and, whenever it
 * changes, posts UI work to the main dispatcher.
 */
internal class NetworkMonitorLoop(private val activity: MainActivity) {

    suspend fun CoroutineScope.run() {
        while (isActive) {
            val online = activity.hasInternetConnection()
            // Only a change triggers reinitialising. The flag is set before switching to the main
            // thread.
            if (online != activity.isOnline) {
                activity.isOnline = online
                withContext(Dispatchers.Main) {
                    onConnectivityChanged(activity, false)
                }
            }

            // The first check runs at once and later ones every 30 s; cancellation during the
            // delay ends the loop.
            delay(30_000L)
        }
    }

    /**
     * Applies a reachability change on the main thread: refreshes the offline indicator and, back
     * online, starts a sync (forced when [force]).
     */
    private fun onConnectivityChanged(activity: MainActivity, force: Boolean) {
        activity.updateOfflineIndicator()
        if (activity.isOnline) activity.runSync(force, false)
    }
}

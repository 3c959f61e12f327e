package unnamed

import android.net.ConnectivityManager
import com.elradex.player.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

/**
 * Polls internet reachability every 30 seconds for as long as the calling coroutine runs. Each
 * change refreshes the offline indicator; a change back to online also re-preloads the playing
 * playlist's assets and starts a sync. The callbacks run on the main thread and only while the UI
 * is active.
 */
class ConnectivityMonitor(
    private val activity: MainActivity,
    private val connectivityManager: ConnectivityManager,
    private val isUiActive: () -> Boolean,
    private val hasInternet: () -> Boolean,
    private val onConnectivityChanged: () -> Unit,
    private val onReconnectPreload: () -> Unit,
    private val onReconnectSync: () -> Unit,
) {

    suspend fun start() {
        var wasOnline = hasInternet()
        while (currentCoroutineContext().isActive) {
            delay(POLL_INTERVAL_MS)
            val online = hasInternet()
            if (online == wasOnline) continue
            wasOnline = online
            withContext(Dispatchers.Main) {
                if (!isUiActive()) return@withContext
                activity.isOnline = online
                onConnectivityChanged()
                if (online) {
                    onReconnectPreload()
                    onReconnectSync()
                }
            }
        }
    }

    private companion object {
        const val POLL_INTERVAL_MS = 30_000L
    }
}

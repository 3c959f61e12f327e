package unnamed

import android.os.SystemClock
import androidx.lifecycle.lifecycleScope
import com.elradex.player.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Watches the heartbeat for the end of an offline spell: when the first successful heartbeat
 * comes at least [OFFLINE_CAPTURE_MS] after the previous one (or after start), a one-shot
 * [AutoLogCapture] uploads the device log, which holds what happened while the server could not
 * be reached. Uploads go under the device id ([uploadKey]).
 */
class SnapshotSource(private val activity: MainActivity) {
    val uploadKey: Lazy<String> = lazy { activity.deviceId }

    private var lastHealthyAt = SystemClock.elapsedRealtime()

    /** Called on every successful heartbeat. */
    fun markHealthy() {
        val now = SystemClock.elapsedRealtime()
        val offlineMillis = now - lastHealthyAt
        lastHealthyAt = now
        if (offlineMillis >= OFFLINE_CAPTURE_MS) {
            activity.lifecycleScope.launch(Dispatchers.IO) { AutoLogCapture(offlineMillis, this@SnapshotSource).run() }
        }
    }

    companion object {
        /** Five minutes without a successful heartbeat count as offline. */
        const val OFFLINE_CAPTURE_MS = 5 * 60 * 1000L
    }
}

package unnamed

import android.util.Log
import kotlinx.coroutines.delay
import java.util.concurrent.CancellationException

/**
 * One-shot auto-capture after the device was offline for [offlineMillis]:
 * waits a minute, then uploads a log snapshot. Cancellation is passed on;
 * any other failure is only logged.
 */
class AutoLogCapture(
    private val offlineMillis: Long,
    private val source: SnapshotSource,
) {
    suspend fun run() {
        try {
            // Wait a minute before capturing.
            delay(60_000L)
            // Whole seconds, truncated: 125000 ms offline logs as ~125s.
            Log.w("PlayerApp", "auto-log-capture: first successful beat after ~${offlineMillis / 1000}s offline — uploading snapshot")
            UploadHelper.upload(5000, source.uploadKey.value, "W", true)
        } catch (e: CancellationException) {
            // Rethrown so coroutine cancellation still propagates; the generic catch below would
            // otherwise swallow it.
            throw e
        } catch (e: Exception) {
            Log.w("PlayerApp", "auto-log-capture: capture failed", e)
        }
    }
}

package unnamed

import android.os.SystemClock
import java.io.InputStream
import kotlinx.coroutines.CoroutineScope

/**
 * run_speedtest: downloads [url] once and reports the bytes read, the time taken and the
 * resulting throughput. The stream is opened by [BackgroundTask] kind 0 (10 s connect and read
 * timeouts).
 */
class SpeedTestTask(
    private val host: AppComponent,
    private val url: String,
    private val id: String,
    private val command: String,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val started = SystemClock.elapsedRealtime()
            var bytes = 0L
            (BackgroundTask(url, 0).call() as InputStream).use { stream ->
                val buffer = ByteArray(64 * 1024)
                while (true) {
                    val read = stream.read(buffer)
                    if (read < 0) break
                    bytes += read
                }
            }
            // At least 1 ms, so a cached or tiny file cannot divide by zero.
            val durationMs = maxOf(1L, SystemClock.elapsedRealtime() - started)
            val mbps = bytes * 8.0 / durationMs / 1000.0
            ResultReporter.report(
                host,
                id,
                command,
                "ok",
                resultMap = mapOf(
                    "url" to url,
                    "bytes" to bytes,
                    "durationMs" to durationMs,
                    "mbps" to Math.round(mbps * 100.0) / 100.0,
                ),
            )
        } catch (e: Exception) {
            ResultReporter.report(host, id, command, "error", e.message ?: e.javaClass.simpleName)
        }
    }
}

package unnamed

import android.util.Log
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.IOException

/** The device log: uploading a capture of it to the server, and clearing it. */
object UploadHelper {
    private const val TAG = "PFP-Logs"

    /** Where log captures are posted, next to the API's devices/logs. */
    const val SNAPSHOT_URL = ApiClient.BASE_URL + "devices/log-snapshot"

    /**
     * Captures the last [maxLines] lines of the device log at [level] and above (V, D, I, W, E)
     * and posts them as JSON to [SNAPSHOT_URL] as the log of device [deviceId]; [automatic] tells
     * the server that the app took the capture on its own rather than on request.
     */
    suspend fun upload(maxLines: Int, deviceId: String, level: String, automatic: Boolean) {
        withContext(Dispatchers.IO) {
            val logs = readLog(maxLines, level)
            val json = Gson().toJson(
                mapOf(
                    "android_id" to deviceId,
                    "level" to level,
                    "automatic" to automatic,
                    "logs" to logs,
                )
            )
            val request = Request.Builder()
                .url(SNAPSHOT_URL)
                .post(json.toRequestBody("application/json".toMediaType()))
                .build()
            HttpClients.client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    throw IOException("log upload refused: HTTP ${response.code}")
                }
            }
            Log.i(TAG, "uploaded ${logs.length} chars of device log (level $level, automatic=$automatic)")
        }
    }

    /** Empties the device log buffers and answers the clear_logs command. */
    @JvmStatic
    fun clearLogs(host: AppComponent, id: String, command: String) {
        try {
            val exit = ProcessBuilder("logcat", "-c").redirectErrorStream(true).start().waitFor()
            if (exit == 0) {
                ResultReporter.report(host, id, command, "ok")
            } else {
                ResultReporter.report(host, id, command, "error", "logcat exited with $exit")
            }
        } catch (e: Exception) {
            ResultReporter.report(host, id, command, "error", e.message ?: e.javaClass.simpleName)
        }
    }

    /** The last [maxLines] lines of the device log at [level] and above, read with `logcat -d`. */
    internal fun readLog(maxLines: Int, level: String): String {
        val process = ProcessBuilder("logcat", "-d", "-v", "threadtime", "-t", maxLines.toString(), "*:$level")
            .redirectErrorStream(true)
            .start()
        val text = process.inputStream.bufferedReader().use { it.readText() }
        process.waitFor()
        return text
    }
}

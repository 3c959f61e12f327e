package unnamed

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.IOException

/** The device log: uploading a capture of it to the server, and clearing it. */
object UploadHelper {
    private const val TAG = "PFP-Logs"

    /**
     * Captures the last [maxLines] lines of the device log at [level] and above (V, D, I, W, E)
     * and posts them to the server as the log of device [deviceId]; [automatic] tells the server
     * that the app took the capture on its own rather than on request.
     */
    suspend fun upload(maxLines: Int, deviceId: String, level: String, automatic: Boolean) {
        val logs = withContext(Dispatchers.IO) { readLog(maxLines, level) }
        val response = ApiClient.apiService.postDeviceLogs(
            DeviceLogRequest(
                android_id = deviceId,
                logs = logs,
                level = level,
                automatic = automatic,
            )
        )
        if (!response.isSuccessful) {
            throw IOException("log upload refused: HTTP ${response.code()}")
        }
        Log.i(TAG, "uploaded ${logs.length} chars of device log (level $level, automatic=$automatic)")
    }

    /** Empties the device log buffers and answers the clear_logs command. */
    @JvmStatic
    fun clearLogs(host: AppComponent, id: String, command: String) {
        try {
            val exit = Runtime.getRuntime().exec(arrayOf("logcat", "-c")).waitFor()
            if (exit == 0) {
                ResultReporter.report(host, id, command, "ok")
            } else {
                ResultReporter.report(host, id, command, "error", "logcat exited with $exit")
            }
        } catch (e: Exception) {
            Log.w(TAG, "could not clear the device log", e)
            ResultReporter.report(host, id, command, "error", e.message ?: e.javaClass.simpleName)
        }
    }

    private fun readLog(maxLines: Int, level: String): String {
        val process = Runtime.getRuntime().exec(arrayOf("logcat", "-d", "-t", maxLines.toString(), "*:$level"))
        return process.inputStream.bufferedReader().use { it.readText() }
    }
}

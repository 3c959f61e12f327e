package unnamed

import android.util.Log

/**
 * Sends a command's `command_result`: command and status first, then error when there is one,
 * then the result's own keys (a key named like an earlier one replaces it). The request id goes
 * along unless it is null or blank. Failures are logged and the result is dropped.
 */
object ResultReporter {
    @JvmStatic
    @JvmOverloads
    fun report(
        host: AppComponent,
        id: String?,
        command: String,
        status: String,
        error: String? = null,
        resultMap: Map<*, *>? = null,
    ) {
        try {
            val data = LinkedHashMap<String, Any?>()
            data["command"] = command
            data["status"] = status
            if (error != null) {
                data["error"] = error
            }
            resultMap?.forEach { (key, value) -> data[key.toString()] = value }
            host.activity.webSocketManager?.send("command_result", id?.takeIf { it.isNotBlank() }, data)
        } catch (e: Exception) {
            Log.w(TAG, "command_result for $command not sent: ${e.message}")
        }
    }

    /** Java callers' form of the defaults: mask bit 8 drops [error], bit 16 drops [resultMap]. */
    @JvmStatic
    fun report(
        host: AppComponent,
        id: String?,
        command: String,
        status: String,
        error: String?,
        resultMap: Map<*, *>?,
        mask: Int,
    ) {
        report(host, id, command, status, if (mask and 8 != 0) null else error, if (mask and 16 != 0) null else resultMap)
    }

    @JvmStatic
    fun sendResult(host: AppComponent, id: String?, command: String, status: String, error: String?, resultMap: Map<*, *>?) {
        report(host, id, command, status, error, resultMap)
    }

    @JvmStatic
    fun sendResultWithDefaults(
        host: AppComponent,
        id: String?,
        command: String,
        status: String,
        error: String?,
        resultMap: Map<*, *>?,
        mask: Int,
    ) {
        report(host, id, command, status, error, resultMap, mask)
    }

    private const val TAG = "ResultReporter"
}

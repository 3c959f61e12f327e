package unnamed

import kotlinx.coroutines.CoroutineScope

/**
 * get_logs: the last [lines] lines of this device's log at [level] or above (one of V, D, I, W,
 * E), read with `logcat -d` and sent back in the result.
 */
class LogsTask(
    private val host: AppComponent,
    private val lines: Int,
    private val level: String,
    private val id: String,
    private val command: String,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val logLines = UploadHelper.readLog(lines, level).lines().filter { it.isNotEmpty() }
            ResultReporter.report(
                host,
                id,
                command,
                "ok",
                resultMap = mapOf(
                    "level" to level,
                    "requestedLines" to lines,
                    "lineCount" to logLines.size,
                    "logs" to logLines.joinToString("\n"),
                ),
            )
        } catch (e: Exception) {
            ResultReporter.report(host, id, command, "error", e.message ?: e.javaClass.simpleName)
        }
    }
}

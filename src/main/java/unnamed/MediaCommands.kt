/*
 * Turns the olderThanDays parameter into a day count and answers an error at once when it is not
 * positive. Otherwise it runs the purge on the IO dispatcher and reports the deleted file count
 * and freed bytes from that coroutine, after this method has returned.
 */
package unnamed

import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** purge_old_media: deletes cached media not touched for "olderThanDays" days (default 30). */
object MediaCommands {
    private const val DEFAULT_DAYS = 30

    @JvmStatic
    fun purgeOldMedia(host: AppComponent, scope: CoroutineScope, id: String, command: String, payload: Map<*, *>) {
        // A number is truncated, so 7.9 becomes 7, and a string is trimmed, so " 14 " gives 14.
        // Other text or other types give -1, which fails the check below.
        val days =
            when (val value = payload["olderThanDays"]) {
                null -> DEFAULT_DAYS
                is Number -> value.toInt()
                is String -> value.trim().toIntOrNull() ?: -1
                else -> -1
            }
        if (days <= 0) {
            return ResultReporter.report(host, id, command, "error", "invalid_olderThanDays")
        }
        scope.launch(Dispatchers.IO) {
            try {
                // The age limit goes in as milliseconds: the default 30 days become 2,592,000,000
                // ms.
                val (deleted, freed) = PurgeOlderThanTask(TimeUnit.DAYS.toMillis(days.toLong()), host.activity.storageManager).run()
                ResultReporter.report(
                    host,
                    id,
                    command,
                    "ok",
                    resultMap = mapOf("olderThanDays" to days, "deletedFiles" to deleted, "freedBytes" to freed),
                )
            } catch (e: Exception) {
                ResultReporter.report(host, id, command, "error", e.message ?: e.javaClass.simpleName)
            }
        }
    }
}

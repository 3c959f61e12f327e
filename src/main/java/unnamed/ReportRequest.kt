/*
 * Runs one command for the app component and sends exactly one ok or error result tagged with the
 * command's id. The kind byte chooses between a sync followed by a device report and a storage
 * status summary.
 */
package unnamed

import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ReportRequest(
    private val host: AppComponent,
    private val id: String,
    private val command: String,
    private val kind: Byte,
) { suspend operator fun invoke() {
        // Kind 0 selects the sync report; every other value selects storage status.
        return if (kind == 0.toByte()) syncReport() else storageReport()
    }

    private suspend fun syncReport() {
        val activity = host.activity
        // If the sync throws, an error is reported and the method returns early, so no device
        // report is built from a failed sync.
        try {
            activity.runSync(forceUpdate = false, reportResults = false)
        } catch (e: Exception) {
            ResultReporter.report(
                host,
                id,
                command,
                "error",
                e.message,
            )
            return
        }
        try {
            val report = activity.deviceReporter.buildReport(ActivityTask(activity, 13))
            // Round-trip the report through JSON to get a plain map.
            val converter = Gson()
            // Gson serializes the report and parses it back as a generic Map, which turns nested
            // objects into maps and, by Gson's default, numbers into Doubles.
            val parsed = converter.fromJson(converter.toJson(report), Map::class.java)
            @Suppress("UNCHECKED_CAST")
            val reportMap = (parsed as? Map<String, Any?>) ?: emptyMap()
            ResultReporter.report(
                host,
                id,
                command,
                "ok",
                resultMap = reportMap,
            )
        } catch (e: Exception) {
            // Each path sends exactly one result, ok or error, for this command.
            ResultReporter.report(
                host,
                id,
                command,
                "error",
                e.message,
            )
        }
    }

    private suspend fun storageReport() {
        try {
            val storageManager = host.activity.storageManager
            // The storage status is read on the IO dispatcher so that the caller's thread does not
            // block.
            val status = withContext(Dispatchers.IO) { storageManager.getStatus() }
            // The item count comes from the activity's playlist, not from the storage status.
            val itemCount = host.activity.playlistItems.size
            ResultReporter.report(
                host,
                id,
                command,
                "ok",
                resultMap = mapOf(
                    "totalSizeBytes" to status.totalSizeBytes,
                    "itemCount" to itemCount,
                    "fileCount" to status.fileCount,
                    "mediaFileCount" to status.mediaFileCount,
                    "maxSizeBytes" to status.maxSizeBytes,
                    "availableSpaceBytes" to status.availableSpaceBytes,
                    "oldestFileAgeDays" to status.oldestFileAgeDays,
                    "newestFileAgeDays" to status.newestFileAgeDays,
                ),
            )
        } catch (e: Exception) {
            // Any exception while reading the status or building the map ends in a single error
            // result carrying its message.
            ResultReporter.report(
                host,
                id,
                command,
                "error",
                e.message,
            )
        }
    }
}

package unnamed

import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ReportRequest(
    private val plugin: AppComponent,
    private val action: String,
    private val callbackId: String,
    private val phase: Byte,
) { suspend operator fun invoke() {
        // Phase 0 selects the sync report; every other value selects storage status.
        return if (phase == 0.toByte()) syncReport() else storageReport()
    }

    private suspend fun syncReport() {
        val activity = plugin.activity
        try {
            activity.runSync(forceUpdate = false, reportResults = false)
        } catch (e: Exception) {
            ResultReporter.report(
                plugin,
                action,
                callbackId,
                "error",
                e.message,
            )
            // A failed sync ends the request after a single error result; no report is built.
            return
        }
        try {
            val report = activity.deviceReporter.buildReport(ActivityTask(activity, 13))
            // Round-trip the report through JSON to get a plain map.
            val converter = Gson()
            val parsed = converter.fromJson(converter.toJson(report), Map::class.java)
            @Suppress("UNCHECKED_CAST")
            val playlist = (parsed as? Map<String, Any?>) ?: emptyMap()
            ResultReporter.report(
                plugin,
                action,
                callbackId,
                "ok",
                resultMap = playlist,
            )
        } catch (e: Exception) {
            // Each path sends exactly one result, ok or error, for this callbackId.
            ResultReporter.report(
                plugin,
                action,
                callbackId,
                "error",
                e.message,
            )
        }
    }

    private suspend fun storageReport() {
        try {
            val storageManager = plugin.activity.storageManager
            // Only getStatus runs on the IO dispatcher; the item count is read on the caller's
            // context.
            val status = withContext(Dispatchers.IO) { storageManager.getStatus() }
            val itemCount = plugin.activity.playlistItems.size
            ResultReporter.report(
                plugin,
                action,
                callbackId,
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
            // Failures while reading status become an error result instead of propagating.
            ResultReporter.report(
                plugin,
                action,
                callbackId,
                "error",
                e.message,
            )
        }
    }
}

/*
 * Fetches a playlist's JSON from the device API, queues each downloadable item with the download
 * manager, and reports the outcome through CommandResults. run moves in one line: HTTP GET, body
 * check, JSON parse, a filter-and-enqueue loop, then a summary with queued, skipped and total
 * counts. Each early exit (failed status, blank body, no items) reports before it returns.
 * Cancellation is rethrown, and any other exception becomes an error report.
 */
package unnamed

import android.util.Log
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.json.JSONObject

class PrefetchPlaylistTask(
    private val host: AppComponent,
    private val playlistId: String,
    private val id: String,
    private val command: String,
) {
    suspend fun run() {
        try {
            val url = "https://api.signage-app.example/api/devices/${host.deviceId()}/playlist/$playlistId"
            val requestBuilder = Request.Builder()
            requestBuilder.url(url)
            requestBuilder.method("GET", null)
            val baseRequest = requestBuilder.build()

            val response = HttpClients.client.newCall(baseRequest).execute()
            
            val text = response.use {
                if (!response.isSuccessful) {
                    CommandResults.report(host, id, command, "error", "fetch_failed_http_${response.code}", mapOf("playlistId" to playlistId))
                    // Because use is inline, this return leaves run itself, and use still closes
                    // the response.
                    return
                }
                // A missing body becomes "", so it is caught by the blank check below.
                response.body?.string() ?: ""
            }

            
            if (text.isBlank()) {
                CommandResults.report(host, id, command, "error", "empty_response", mapOf("playlistId" to playlistId))
                return
            }

            // Malformed JSON throws here and ends up in the generic catch as an error report.
            val json = JSONObject(text)
            val playlist = json.optJSONObject("playlist")
            val items = playlist?.optJSONArray("items")

            // A missing "playlist" object or "items" array is treated like an empty list and
            // reported as ok with zero counts.
            if (items == null || items.length() == 0) {
                CommandResults.reportWithDefaults(host, id, command, "ok", null, 
                    mapOf("playlistId" to playlistId, "queued" to 0, "skipped" to 0, "total" to 0, "note" to "empty_playlist"), 8)
                return
            }

            // Throws if the download manager has not been initialized yet
            val downloadManager = host.services.downloadManager

            var queuedCount = 0
            var skippedCount = 0

            for (i in 0 until items.length()) {
                // Non-object entries are counted in neither tally, so for ["x", {"type":"app"}]
                // the report is queued=0, skipped=1, total=2.
                val item = items.optJSONObject(i) ?: continue
                val type = item.optString("type")
                val urlStr = item.optString("url")

                // The "http" prefix check also admits https URLs.
                if (type == "app" || urlStr == null || urlStr.isBlank() || !urlStr.startsWith("http")) {
                    skippedCount++
                    continue
                }

                val prefetchRequest = DownloadRequest(
                    url = urlStr,
                    priority = Priority.NORMAL,
                    headers = mapOf("type" to type, "prefetch" to "true", "playlistId" to playlistId)
                )

                val wasQueued =
                    withContext(Dispatchers.IO) {
                        downloadManager.enqueue(prefetchRequest)
                    }
                // A download the manager declines counts as skipped.
                if (wasQueued) { queuedCount++ } else { skippedCount++ }
            }

            Log.d("SignageApp", "prefetch_playlist $playlistId: queued=$queuedCount skipped=$skippedCount total=${items.length()}")
            CommandResults.reportWithDefaults(host, id, command, "ok", null, mapOf("playlistId" to playlistId, "queued" to queuedCount, "skipped" to skippedCount, "total" to items.length()), 8)

        } catch (e: CancellationException) {
            // Rethrown so that a cancelled coroutine stops instead of being reported as a failed
            // command.
            throw e
        } catch (e: Exception) {
            Log.e("SignageApp", "prefetch_playlist failed", e)
            CommandResults.report(host, id, command, "error", e.message ?: "unknown_error", mapOf("playlistId" to playlistId))
        }
    }
}

package unnamed

import android.util.Log
import com.elradex.player.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext
import kotlin.time.Duration.Companion.milliseconds

// Collects download state snapshots: notifies key waiters, reports progress and,
// once every pending key has finished, swaps in the new playlist.
internal class DownloadProgressCollector(
    private val pendingKeys: Set<String>,
    private val activity: MainActivity,
    private val manifest: Playlist,
    private val background: Boolean,
    private val wakeLock: WakeLockManager.ManagedLock?,
    private val reportedKeys: LinkedHashSet<String>
) : FlowCollector<Map<String, DownloadState>> {

    override suspend fun emit(map: Map<String, DownloadState>) {
        val swapInProgress = activity.updateInProgress
        val uncachedUrlsByItem = activity.uncachedUrlsByItem

        val completedCount = pendingKeys.count { map[it] is DownloadState.Completed }
        val failedCount = pendingKeys.count { map[it] is DownloadState.Failed }

        for (key in uncachedUrlsByItem.keys) {
            val urls = uncachedUrlsByItem[key] ?: continue
            val views = activity.downloadRows[key] ?: continue
            activity.runOnUiThread { applyFileUpdate(urls, views, activity, map) }
        }

        // Count download failures, once per key.
        for (key in pendingKeys) {
            // add() returns false for a key already in reportedKeys, so a key that stays Failed
            // across emissions is counted only once.
            if (map[key] is DownloadState.Failed && reportedKeys.add(key)) {
                activity.retryCounts[key] = (activity.retryCounts[key] ?: 0) + 1
                activity.sourceUrls.add(key)
            }
        }

        val totalItems = manifest.items.size

        // An item counts as completed only when its url and every asset are Completed, relative
        // ones looked up under the media host's key as they were requested. An item
        // with neither has an empty list, so it always counts as completed and never as failed.
        val completedItems = manifest.items.count { item ->
            (listOfNotNull(item.url) + (item.assets ?: emptyList()))
                .all { map[if (it.startsWith("http")) it else "https://api.player-service.example" + it] is DownloadState.Completed }
        }
        val failedItems = manifest.items.count { item ->
            (listOfNotNull(item.url) + (item.assets ?: emptyList()))
                .any { map[if (it.startsWith("http")) it else "https://api.player-service.example" + it] is DownloadState.Failed }
        }
        // Integer division truncates, e.g. 3 of 8 items gives 37. An empty manifest reports 100.
        val progressPct = if (totalItems > 0) completedItems * 100 / totalItems else 100

        val currentKey = pendingKeys.firstOrNull { map[it] is DownloadState.InProgress }
        val currentName = currentKey?.let { MainActivity.friendlyNameFromUrl(it, manifest) }

        // Send errors are swallowed so local progress and the swap still run.
        try {
            activity.webSocketManager?.send(
                "download_progress",
                null,
                mapOf(
                    "completed" to completedItems,
                    "failed" to failedItems,
                    "total" to totalItems,
                    "percent" to progressPct,
                    "currentName" to currentName
                )
            )
        } catch (_: Exception) {
        }

        withContext(Dispatchers.Main) {
            ProgressReporter.reportProgress(
                activity,
                completedItems,
                totalItems,
                progressPct
            )
        }

        // Terminal once every pending key is Completed or Failed; keys missing from the map count
        // as neither. An empty pendingKeys set finishes on the first emission.
        val finished = completedCount + failedCount >= pendingKeys.size
        if (!finished) return

        delay(350.milliseconds)

        // A background run needs zero failures to swap. A foreground run swaps despite failures as
        // long as every item is cached.
        val swapReady = (!background || failedCount == 0)
                && activity.allItemsCached(manifest)
        if (swapReady) {
            val localPlaylist = activity.persistenceManager.buildLocalPlaylist(manifest)
            withContext(Dispatchers.Main) {
                activity.persistenceManager.persistPlaylistToDisk(activity, manifest, localPlaylist)
                activity.persistenceManager.persistManifestBackupToDisk(activity, manifest)
                activity.finalizeUpdate()
            }
            // Post-swap cleanup of assets no longer referenced; background updates only.
            if (background) {
                // Cleanup errors are swallowed so the guard reset and wake-lock release below
                // still run.
                try {
                    val storage = activity.storageManager
                    val urls = activity.collectPrefetchUrls(manifest)
                    withContext(Dispatchers.IO) {
                        storage.cleanupOrphanedFiles(urls)
                    }
                } catch (_: Exception) {
                }
            }
            swapInProgress.set(false)
            wakeLock?.release()
        } else if (background) {
            // A background run with failures withholds the swap, but still releases
            // the update guard so later update attempts are not blocked.
            Log.w(
                "MainActivity",
                "⚠️ [S5] Background download ended with " + failedCount +
                    " failure(s) — swap withheld, current content keeps playing; next heartbeat retries"
            )
            swapInProgress.set(false)
            wakeLock?.release()
        }
    }

    /** Updates one item's download row (name, status, percent) from the latest states: TaskRunner case 0. */
    private fun applyFileUpdate(
        urls: Set<String>,
        views: DownloadRowViews,
        activity: MainActivity,
        map: Map<String, DownloadState>,
    ) = TaskRunner(urls, views, activity, map, 0.toByte()).run()
}

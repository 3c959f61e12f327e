/*
 * Brings the local cache in line with an incoming playlist and then hands off to the main
 * dispatcher. When the remote copy changed, files referenced by neither the incoming nor the
 * current playlist are removed, and the activity's source URLs and retry counts are reset. Each
 * item's main URL, nested app config URL and extra assets are then checked against storage, and
 * the uncached ones are recorded per item in the activity's shared map. If nothing is left to
 * fetch, LocalPlaylistTask persists and finalises the update; otherwise PlaylistDownloader takes
 * over, and any exception clears updateInProgress and runs MainActivityTask instead.
 */
package unnamed

import com.elradex.player.MainActivity
import java.net.URLDecoder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class RefreshCacheTask(
    private val remoteChanged: Boolean,
    private val activity: MainActivity,
    private val incomingPlaylist: Playlist,
    private val currentPlaylist: Playlist?
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val uncachedUrlsByItem = activity.uncachedUrlsByItem
        val retryCounts = activity.retryCounts
        if (remoteChanged) {
            try {
                val localUrls = activity.collectPrefetchUrls(incomingPlaylist)
                val currentUrls = if (currentPlaylist != null) {
                    activity.collectPrefetchUrls(currentPlaylist)
                } else {
                    emptySet()
                }
                // The union keeps the files either playlist needs, so the playlist still playing
                // loses nothing while the new one is fetched.
                val combinedSet = localUrls + currentUrls
                withContext(Dispatchers.IO) { activity.storageManager.cleanupOrphanedFiles(combinedSet) }
                activity.sourceUrls.clear()
                retryCounts.clear()
            } catch (e: Exception) {
                // A failure at this stage clears the in-progress flag and ends the refresh without
                // scanning the items.
                activity.updateInProgress.set(false)
                withContext(Dispatchers.Main, javaSuspendBlock(MainActivityTask(activity, null, 0)))
                return
            }
        }
        try {
            // Linked collections keep playlist order and drop duplicate URLs within an item.
            val missingByItem = LinkedHashMap<String, LinkedHashSet<String>>()
            for (item in incomingPlaylist.items) {
                val assets = linkedSetOf<String>()
                // Relative paths are resolved against the API host.
                val mainUrl = if (item.url.startsWith("http")) {
                    item.url
                } else {
                    "https://api.player-service.example" + item.url
                }
                assets.add(mainUrl)
                if (item.type == "app" && item.url.contains("config=")) {
                    try {
                        // The contains check above guarantees the delimiter, so this is the text
                        // after the first config=, including any later query parameters.
                        val encodedConfig = item.url.substringAfter("config=", item.url)
                        val decodedConfig = URLDecoder.decode(encodedConfig, "UTF-8")
                        val configJson = activity.jsonParser.fromJson(
                            decodedConfig,
                            Map::class.java
                        ) as Map<*, *>
                        // A missing or non-string url throws here and is swallowed, which leaves
                        // the item with only its own URLs.
                        val nestedUrl = configJson["url"] as String
                        val fullNestedUrl = if (nestedUrl.startsWith("http")) {
                            nestedUrl
                        } else {
                            "https://api.player-service.example" + nestedUrl
                        }
                        assets.add(fullNestedUrl)
                    } catch (_: Exception) {
                    }
                }
                item.assets?.forEach { asset ->
                    val formattedAsset = if (asset.startsWith("http")) {
                        asset
                    } else {
                        "https://api.player-service.example" + asset
                    }
                    assets.add(formattedAsset)
                }
                val missingAssets = assets.filter { url ->
                    !activity.storageManager.isCached(url)
                }.toSet()
                if (missingAssets.isNotEmpty()) {
                    // Without a display name the key is the file name, e.g. /media/clip.mp4?v=2
                    // gives clip.mp4; a repeated key overwrites the earlier item's entry.
                    val key = item.displayName ?: item.url.substringAfterLast('/').substringBefore('?')
                    missingByItem[key] = LinkedHashSet(missingAssets)
                }
            }
            // The map is refilled in place so the shared map reflects only this scan; fully cached
            // items drop out.
            uncachedUrlsByItem.clear()
            uncachedUrlsByItem.putAll(missingByItem)
            // With cacheRetryLimit 3, a URL already retried 3 times is left out of the download
            // but stays listed as uncached.
            val allTargetUrls = missingByItem.values.flatten().filter { url ->
                val retries = retryCounts[url] ?: 0
                retries < activity.cacheRetryLimit
            }.toSet()
            // This branch is also taken when every missing URL has used up its retries.
            if (allTargetUrls.isEmpty()) {
                val store = activity.persistenceManager
                val localPlaylist = store.buildLocalPlaylist(incomingPlaylist)
                withContext(Dispatchers.Main, LocalPlaylistTask(activity, incomingPlaylist, localPlaylist))
            } else {
                val downloader = PlaylistDownloader(currentPlaylist, allTargetUrls, activity, missingByItem, incomingPlaylist)
                withContext(Dispatchers.Main, downloader)
            }
        } catch (e: Exception) {
            activity.updateInProgress.set(false)
            withContext(Dispatchers.Main, javaSuspendBlock(MainActivityTask(activity, null, 0)))
        }
    }
}

/**
 * Swaps in a playlist whose every needed file is already cached: the manifest and its local copy
 * are persisted as after a finished download, and the update is finalised. Runs on the main
 * dispatcher.
 */
internal class LocalPlaylistTask(
    private val activity: MainActivity,
    private val manifest: Playlist,
    private val localPlaylist: Playlist,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        activity.persistenceManager.persistPlaylistToDisk(activity, manifest, localPlaylist)
        activity.persistenceManager.persistManifestBackupToDisk(activity, manifest)
        activity.finalizeUpdate()
        activity.updateInProgress.set(false)
    }
}

/*
 * Downloads playlist media over HTTP into local storage and drives the activity's download screen.
 * downloadRequestFile follows redirects itself, streams the body into a ".part" file, checks its
 * length and validity, and renames it onto the cached file before creating a sentinel file; every
 * failure becomes a FailedState and the partial data is removed. notifyPlaylistUpdate chooses
 * background or foreground mode from whether a playlist is already playing, lists the items, runs
 * downloadFiles and then launches finishPlaylistDownload on the IO dispatcher.
 * retryMissingDownloads re-queues unstored URLs within a retry limit, and PlaylistDownloader is a
 * suspend-function object that forwards its constructor arguments to notifyPlaylistUpdate.
 */
package unnamed

import android.util.Log
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.elradex.player.MainActivity
import com.elradex.player.R
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Downloads a single file specified by a [DownloadRequest].
 */
internal suspend fun downloadRequestFile(request: DownloadRequest, manager: DownloadManager, listener: ProgressListener): TaskResult {
    var currentUrl = request.url
    // The original request URL, not the redirected one, is the storage key for the cached file,
    // the part file and the sentinel.
    val fileName = request.url
    val maxRedirects = 5
    var redirectCount = 0

    try {
        while (true) {
            val url = URL(currentUrl)
            Log.d("DownloadManager", "Connecting to: $currentUrl")
            
            val connection = url.openConnection() as HttpURLConnection
            connection.apply {
                // Automatic redirects are off, so every 3xx response reaches the check below and
                // counts against maxRedirects.
                instanceFollowRedirects = false
                connectTimeout = 8000
                readTimeout = 15000
                setRequestProperty("User-Agent", "ElraDexPlayer/1.0")
                setRequestProperty("Accept", "*/*")
            }

            val responseCode = connection.responseCode
            
            if (responseCode in 300..399) {
                val redirectUrl = connection.getHeaderField("Location")
                connection.disconnect()
                // The postfix increment compares the old count, so counts 0 through 4 pass and the
                // sixth redirect in a row fails.
                if (redirectUrl != null && redirectUrl.isNotEmpty() && redirectCount++ < maxRedirects) {
                    currentUrl = if (redirectUrl.startsWith("http")) redirectUrl else URL(URL(currentUrl), redirectUrl).toString()
                    continue
                } else {
                    return FailedState("Too many redirects or missing Location header")
                }
            }

            if (responseCode !in 200..299) {
                val errorStream = connection.errorStream
                val errorMsg = errorStream?.bufferedReader()?.use { it.readText() } ?: "HTTP $responseCode"
                connection.disconnect()
                return FailedState("HTTP error: $responseCode ${errorMsg.take(200)}")
            }

            val finalFile = manager.storage.getCachedFile(fileName)
            // The part file sits in the same storage directory as the final file, named from
            // fileNameFor plus ".part".
            val tempFile = File(manager.storage.directory, "${StorageManager.fileNameFor(fileName)}.part")
            
            val totalSize = connection.contentLengthLong
            // A leftover part file is deleted, so nothing is resumed and the download restarts
            // from byte zero.
            if (tempFile.exists()) {
                try {
                    tempFile.delete()
                } catch (ignored: Exception) {
                }
            }

            // Unless the file is committed, the partial file and the sentinel are removed
            var committed = false
            try {
                connection.inputStream.use { input ->
                    BufferedInputStream(input).use { bufferedInput ->
                        FileOutputStream(tempFile).use { fileOutputStream ->
                            val data = ByteArray(16384)
                            var totalDownloaded: Long = 0
                            var count: Int

                            listener.onProgress(0f, "Downloading...")

                            while (bufferedInput.read(data).also { count = it } != -1) {
                                fileOutputStream.write(data, 0, count)
                                totalDownloaded += count
                                // The shared manager counter is updated atomically for each chunk,
                                // alongside this file's own total.
                                manager.downloadedBytes.addAndGet(count.toLong())

                                // With 512 KB of 2048 KB read this gives 25f; when the server
                                // sends no length (-1), progress stays at 0f.
                                val currentProgress = if (totalSize > 0) (totalDownloaded.toFloat() / totalSize.toFloat()) * 100f else 0f

                                buildString {
                                    append("Downloaded ${totalDownloaded / 1024}KB")
                                    if (totalSize > 0) append(" of ${totalSize / 1024}KB")
                                }.let { msg -> listener.onProgress(currentProgress, msg) }
                            }
                            fileOutputStream.flush()

                            // The size check applies only when the server reported a length;
                            // otherwise any byte count is accepted.
                            if (totalSize > 0 && totalDownloaded != totalSize) {
                                connection.disconnect()
                                // Returning here still closes the streams through the use blocks,
                                // and the finally below deletes the part file because committed is
                                // false.
                                return FailedState("Truncated download: got $totalDownloaded of $totalSize bytes")
                            }
                        }
                    }
                }
                connection.disconnect()

                // Validation runs on the part file, so a bad download never replaces the cached
                // file.
                val fileValid = manager.storage.validateFile(tempFile)
                if (!fileValid) return FailedState("Downloaded file failed validation (size=${tempFile.length()})")

                // If the first rename fails, the existing final file is deleted and the rename is
                // tried once more.
                var renamed = tempFile.renameTo(finalFile)
                if (!renamed) {
                    try {
                        finalFile.delete()
                    } catch (ignored: Exception) {
                    }
                    renamed = tempFile.renameTo(finalFile)
                }

                if (!renamed) return FailedState("Atomic rename failed: ${tempFile.name} -> ${finalFile.name}")

                committed = true
            } finally {
                // On any early return or exception, the part file and any sentinel for this URL
                // are removed.
                if (!committed) {
                    if (tempFile.exists()) {
                        try {
                            tempFile.delete()
                        } catch (ignored: Exception) {
                        }
                    }
                    try {
                        manager.storage.getSentinelFile(fileName).delete()
                    } catch (ignored: Exception) {
                    }
                }
            }

            // Create sentinel
            try {
                // The sentinel is created only after the rename has succeeded; a failure here is
                // only logged, and the result is still StoredState.
                manager.storage.getSentinelFile(fileName).createNewFile()
                Log.d("DownloadManager", "Sentinel created for $fileName")
            } catch (e: Exception) {
                Log.w("DownloadManager", "Failed to create sentinel for $fileName", e)
            }

            listener.onProgress(100f, "Download complete")
            Log.d("DownloadManager", "File saved: ${finalFile.name} (${finalFile.length()} bytes)")
            return StoredState()
        }
    } catch (e: CancellationException) {
        // Cancellation is rethrown so it reaches the coroutine instead of being turned into a
        // FailedState by the catch below.
        throw e
    } catch (e: Exception) {
        Log.e("DownloadManager", "Download error for $fileName", e)
        return FailedState(e.message ?: "Download failed")
    }
}

/**
 * Downloads the missing files of [newPlaylist]. The download progress UI is shown
 * only when no playlist is playing yet.
 */
internal suspend fun MainActivity.notifyPlaylistUpdate(
    currentPlaylist: Playlist?,
    missingFiles: Set<String>,
    downloadItems: LinkedHashMap<String, Any>,
    newPlaylist: Playlist
) {
    // Background mode is chosen solely by whether a current playlist exists.
    val background = currentPlaylist != null
    if (background) {
        // A playlist is already playing: download in the background without the progress UI
        Log.i("MainActivity", "🔽 [S5] Background download of updated playlist (${missingFiles.size} file(s)) — current content keeps playing")
    } else {
        // Nothing is playing yet: switch to the download progress UI
        contentSwapPending = true
        // The foreground path hides the pairing, player and loading views, shows the progress view
        // and resets the counter to 0 of the missing file count.
        prepareForDownload()
        val totalItems = missingFiles.size

        pairingView.visibility = View.GONE
        playerContainer.visibility = View.GONE
        loadingBar.visibility = View.GONE
        downloadProgressView.visibility = View.VISIBLE
        downloadOverallProgressBar.progress = 0
        downloadItemsCountText.text = getString(R.string.download_items_count, 0, totalItems)
        exitButton.bringToFront()
    }

    // The item list is posted to the UI thread because this suspend function may run on another
    // thread.
    runOnUiThread { showDownloadItems(downloadItems) }
    downloadFiles(newPlaylist, missingFiles, background)
    // Finishing is launched in the activity's lifecycleScope on IO, so this function does not wait
    // for it, and it is cancelled with the lifecycle.
    lifecycleScope.launch(Dispatchers.IO) { finishPlaylistDownload(newPlaylist, missingFiles) }
}

/**
 * Retries the downloads of source URLs in [newSourceUrls] that are not stored yet,
 * as long as their retry count is below the limit.
 */
internal suspend fun MainActivity.retryMissingDownloads(newSourceUrls: Set<String>) {
    // The loop walks a snapshot copy of sourceUrls, and only URLs that are also in newSourceUrls
    // and not yet downloaded are considered.
    for (url in sourceUrls.toList()) {
        if (url !in newSourceUrls) continue
        if (storageManager.isDownloaded(url)) continue
        // The count is raised before each request, so with a limit of 3 the counts 0, 1 and 2 pass
        // and a URL is retried at most three times.
        if ((downloadRetryCounts[url] ?: 0) < maxDownloadRetries) {
            downloadRetryCounts[url] = (downloadRetryCounts[url] ?: 0) + 1
            downloadManager.download(DownloadRequest(url))
        }
    }
}

/**
 * Starts the download of a changed playlist's missing files through [notifyPlaylistUpdate]; run on
 * the main dispatcher. [downloadItems] maps each item's name to its missing URLs.
 */
internal class PlaylistDownloader(
    private val currentPlaylist: Playlist?,
    private val missingFiles: Set<String>,
    private val activity: MainActivity,
    private val downloadItems: LinkedHashMap<String, LinkedHashSet<String>>,
    private val newPlaylist: Playlist,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Generic types are erased at runtime, so the map of sets is passed on unchanged as a map
        // of Any.
        @Suppress("UNCHECKED_CAST")
        activity.notifyPlaylistUpdate(currentPlaylist, missingFiles, downloadItems as LinkedHashMap<String, Any>, newPlaylist)
    }
}

package unnamed

import android.content.Context
import android.util.Log
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.security.MessageDigest
import java.util.Locale
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

/**
 * The media cache: one file per URL key in [directory], named by [fileNameFor], and beside it a
 * ".done" sentinel written once the file is complete. Files of the playlists in use can be
 * protected from cleanup; their names are kept in [protectedListFile].
 */
class StorageManager(context: Context) {

    @JvmField
    val directory: File = File(context.cacheDir, "media").apply { mkdirs() }

    /** The protected-file list, outside the media directory. */
    @JvmField
    val protectedListFile: File = File(context.filesDir, "protected_media.txt")

    /** Size the cache may grow to. */
    @JvmField
    val quotaBytes: Long = 2L * 1024 * 1024 * 1024

    /** Free space that cleanup tries to keep on the volume. */
    val minFreeBytes: Long = 200L * 1024 * 1024

    /** Bytes received by every download so far, failed attempts included. */
    val downloadedBytes = AtomicLong(0)

    @Volatile
    private var protectedNames: Set<String> = emptySet()

    fun getCachedFile(key: String): File = File(directory, fileNameFor(key))

    fun getSentinelFile(key: String): File = File(directory, fileNameFor(key) + DONE_SUFFIX)

    /** A non-empty cache file exists for the key. */
    fun isCached(key: String): Boolean {
        val file = getCachedFile(key)
        return file.isFile && file.length() > 0
    }

    /** Cached and marked complete by its sentinel. */
    fun isDownloaded(key: String): Boolean = isCached(key) && getSentinelFile(key).exists()

    fun validateFile(file: File): Boolean = isValidFile(file)

    fun freeBytes(): Long = directory.usableSpace

    /** True when the free space on the cache volume is above [bytes]. */
    fun hasFreeSpaceOver(bytes: Long): Boolean = freeBytes() > bytes

    fun isProtected(file: File): Boolean = file.name in protectedNames

    /** Reads the protected names written by [protectKeys]; a missing list protects nothing. */
    fun loadProtectedFiles() {
        protectedNames = try {
            if (protectedListFile.exists()) protectedListFile.readLines().filter { it.isNotBlank() }.toSet() else emptySet()
        } catch (e: IOException) {
            Log.w(TAG, "Could not read protected file list", e)
            emptySet()
        }
    }

    /** Protects the cache files and sentinels of [keys] from cleanup, replacing the earlier list. */
    fun protectKeys(keys: Collection<String>) {
        val names = keys.flatMap { listOf(fileNameFor(it), fileNameFor(it) + DONE_SUFFIX) }.toSet()
        try {
            protectedListFile.writeText(names.joinToString("\n"))
        } catch (e: IOException) {
            Log.w(TAG, "Could not write protected file list", e)
        }
        protectedNames = names
    }

    /** Frees space before a download; see [cleanupCache]. */
    suspend fun cleanUp(): Boolean = cleanupCache()

    /** Deletes every .part file whose name is not in [activeNames]; returns how many went. */
    suspend fun deleteStalePartFiles(activeNames: Set<String>): Int =
        runTask(StorageCleanupTask(this, activeNames, null)) as Int

    /** Deletes every unprotected file that belongs to none of [keys]. */
    suspend fun cleanupOrphanedFiles(keys: Set<String>): CleanupResult =
        runTask(StorageCleanupTask(keys, this, null)) as CleanupResult

    suspend fun getStatus(): CacheUsage = runTask(StorageTask(this, null, 2)) as CacheUsage

    /**
     * Downloads [request] into the cache over HTTP. The body goes to a ".part" file that is renamed
     * only after the length and validity checks pass; the sentinel is written after the rename.
     * Any failure removes the partial file and the sentinel. The result carries the SHA-256 of the
     * body.
     */
    fun download(request: DownloadRequest, onProgress: (Float) -> Unit): DownloadResult {
        val finalFile = getCachedFile(request.url)
        val sentinel = getSentinelFile(request.url)
        val partFile = File(directory, fileNameFor(request.url) + ".part")
        val builder = Request.Builder().url(request.url).header("User-Agent", USER_AGENT)
        for ((name, value) in request.headers) builder.header(name, value)
        var committed = false
        try {
            HttpClients.client.newCall(builder.build()).execute().use { response ->
                if (!response.isSuccessful) {
                    return DownloadFailed("HTTP error: ${response.code}", "http_${response.code}")
                }
                val body = response.body ?: return DownloadFailed("Empty download body")
                val totalSize = body.contentLength()
                val digest = MessageDigest.getInstance("SHA-256")
                var received = 0L
                onProgress(0f)
                body.byteStream().use { input ->
                    FileOutputStream(partFile).use { output ->
                        val buffer = ByteArray(16384)
                        while (true) {
                            val count = input.read(buffer)
                            if (count == -1) break
                            output.write(buffer, 0, count)
                            digest.update(buffer, 0, count)
                            received += count
                            downloadedBytes.addAndGet(count.toLong())
                            if (totalSize > 0) onProgress(received * 100f / totalSize)
                        }
                        output.flush()
                    }
                }
                if (totalSize > 0 && received != totalSize) {
                    return DownloadFailed("Truncated download: got $received of $totalSize bytes", "truncated")
                }
                if (!validateFile(partFile)) {
                    return DownloadFailed("Downloaded file failed validation (size=${partFile.length()})")
                }
                var renamed = partFile.renameTo(finalFile)
                if (!renamed) {
                    finalFile.delete()
                    renamed = partFile.renameTo(finalFile)
                }
                if (!renamed) return DownloadFailed("Atomic rename failed: ${partFile.name} -> ${finalFile.name}")
                committed = true
                sentinel.createNewFile()
                onProgress(100f)
                return DownloadSucceeded(digest.digest().joinToString("") { "%02x".format(it) })
            }
        } catch (e: IOException) {
            Log.w(TAG, "Download error for ${request.url}", e)
            return DownloadFailed(e.message ?: "Download failed")
        } finally {
            if (!committed) {
                partFile.delete()
                sentinel.delete()
            }
        }
    }

    /** Runs one of the storage tasks on the IO dispatcher. */
    private suspend fun runTask(task: Any): Any? = withContext(Dispatchers.IO, javaSuspendBlock(task))

    companion object {
        private const val TAG = "StorageManager"
        private const val USER_AGENT = "ElraDexPlayer/1.0"
        const val DONE_SUFFIX = ".done"

        /** Extensions counted as media in the cache report. */
        @JvmField
        val MEDIA_EXTENSIONS: Set<String> = setOf("mp4", "webm", "mkv", "mov", "avi", "jpg", "jpeg", "png", "webp", "gif")

        /** Names in the media directory that are never cache entries. */
        @JvmField
        val RESERVED_NAMES: Set<String> = setOf(".nomedia")

        /**
         * The cache file name of a URL key: a hash of the whole key, so different query strings
         * get different files, followed by the sanitised last path segment.
         */
        @JvmStatic
        fun fileNameFor(key: String): String {
            val hash = MessageDigest.getInstance("SHA-1").digest(key.toByteArray())
                .take(8).joinToString("") { "%02x".format(it) }
            val last = key.substringBefore('?').substringBefore('#').substringAfterLast('/')
                .replace(Regex("[^A-Za-z0-9._-]"), "_").takeLast(80)
            return if (last.isEmpty()) hash else hash + "_" + last
        }

        @JvmStatic
        fun isSentinel(file: File): Boolean = file.name.endsWith(DONE_SUFFIX)

        @JvmStatic
        fun hasSentinel(file: File): Boolean = File(file.parentFile, file.name + DONE_SUFFIX).exists()

        /** Reserved names and in-progress ".part" files. */
        @JvmStatic
        fun isExcluded(file: File): Boolean = file.name in RESERVED_NAMES || file.name.lowercase(Locale.ROOT).endsWith(".part")

        @JvmStatic
        fun directorySize(directory: File): Long =
            directory.walkBottomUp().filter { it.isFile }.sumOf { it.length() }

        /** A complete cache file is a non-empty regular file. */
        @JvmStatic
        fun isValidFile(file: File): Boolean = file.isFile && file.length() > 0
    }
}

/**
 * A suspend lambda written in Java (a SuspendLambda that implements Function2, as the storage and
 * UI tasks do), typed as the block that withContext and launch take.
 */
@Suppress("UNCHECKED_CAST")
internal fun javaSuspendBlock(task: Any): suspend CoroutineScope.() -> Any? =
    task as suspend CoroutineScope.() -> Any?

package unnamed

import android.database.SQLException
import android.util.Log
import java.util.concurrent.CancellationException
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

/**
 * Process the download queue.
 */
@Suppress("TooGenericExceptionCaught")
internal suspend fun DownloadManager.processQueue(scope: CoroutineScope) {
    while (scope.isActive && isRunning.get()) {
        try {
            startNextDownload()
            delay(1.seconds)
        } catch (e: CancellationException) {
            // Rethrown so cancelling the scope ends the loop instead of being logged and retried.
            throw e
        } catch (e: Exception) {
            Log.e(
                "DownloadManager",
                "Error processing download queue",
                e,
            )
            // Waits 5 seconds after a failure, against 1 second after a normal pass.
            delay(5.seconds)
        }
    }
}

/**
 * Clean up cache by deleting files, in sorted order, until the 10MB limit check passes.
 * Files for which [isProtected] returns true are never deleted.
 *
 * The protected-file lookup runs on IO.
 * @return the result of the last limit check
 */
internal suspend fun StorageManager.cleanupCache(): Boolean {
    // 10 MB
    if (hasFreeSpaceOver(10_485_760L)) return true

    withContext(Dispatchers.IO) {
        loadProtectedFiles()
    }

    if (hasFreeSpaceOver(10_485_760L)) return true

    // listFiles() gives null when the directory can't be read, which leaves nothing to delete.
    val cacheFiles = directory.listFiles()
        ?.filterNot { isProtected(it) }
        ?.toList()
        ?: emptyList()

    // Oldest files by lastModified() are deleted first.
    for (file in cacheFiles.sortedBy { it.lastModified() }) {
        // A file that throws is skipped and the loop moves on.
        try {
            val size = file.length()
            if (file.delete()) {
                Log.d("StorageManager", "Deleted old cache file: ${file.name} (${size / 1024}KB)")
            }
        } catch (e: Exception) {
        }
        // Checked after every file, so deleting stops at the first true result.
        if (hasFreeSpaceOver(10_485_760L)) return true
    }

    return hasFreeSpaceOver(10_485_760L)
}

/**
 * Execute database query expecting a Set<Any>.
 *
 * @param dbProvider Source of the queried data
 * @return Set<Any> from database, or an empty set when already in a transaction or on error
 */
internal suspend fun Database.readSet(dbProvider: DatabaseProvider): Any {
    // Returns the marker rather than opening a transaction inside one that is already running.
    if (isInTransaction()) return emptySet<Any>()

    return try {
        @Suppress("UNCHECKED_CAST")
        withTransaction(TransactionType.IMMEDIATE) {
            dbProvider.readChanges()
        } as Set<Any>
    } catch (e: SQLException) {
        emptySet<Any>()
    }
}

/*
 * Deletes regular non-sentinel files in the storage directory that were modified before now minus
 * ageMillis. It counts the removed files and their bytes, logs the totals, then runs a storage
 * task on the IO dispatcher before returning the pair. The scan and deletions run on the caller's
 * dispatcher.
 */
package unnamed

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Deletes cache files last modified more than [ageMillis] ago and returns the
 * number of deleted files paired with the bytes freed.
 */
class PurgeOlderThanTask(
    private val ageMillis: Long,
    private val storage: StorageManager,
) {
    suspend fun run(): Pair<Int, Long> {
        val now = System.currentTimeMillis()
        // With now at 10,000,000 and ageMillis 3,600,000, the cutoff is 6,400,000, and a file
        // modified at 5,000,000 is deleted.
        val cutoff = now - ageMillis
        val files = storage.directory.listFiles()?.toList() ?: emptyList()
        var deleted = 0
        var freed = 0L
        for (file in files) {
            if (!file.isFile) continue
            if (StorageManager.isSentinel(file)) continue
            val lastModified = file.lastModified()
            if (lastModified < cutoff) {
                val len = file.length()
                // The length is read before deletion and counted only if delete succeeds.
                if (file.delete()) {
                    deleted++
                    freed += len
                }
            }
        }
        Log.d(
            "StorageManager",
            "purgeOlderThan(${ageMillis}ms): deleted=$deleted freed=$freed",
        )
        withContext(
            Dispatchers.IO,
            javaSuspendBlock(StorageTask(
                storage,
                null,
                0,
            )),
        )
        return Pair(deleted, freed)
    }
}

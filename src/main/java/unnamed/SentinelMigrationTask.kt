/*
 * Backfills a sentinel beside each cache file that lacks one, but only for files that a check run
 * on the IO dispatcher reports as valid. It returns how many sentinels it made. A failure on one
 * file is logged and skipped. A failure outside the loop returns the count so far without the
 * completion log.
 */
package unnamed

import android.util.Log
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Creates the missing ".done" sentinel for every valid cache file and returns
 * how many sentinels were created.
 */
class SentinelMigrationTask(
    private val storage: StorageManager,
) {
    suspend fun run(): Int {
        var created = 0
        try {
            Log.d("StorageManager", "Sentinel migration: starting backfill of .done sentinels")
            // listFiles returns null for a missing or unreadable directory, which ends the run
            // with zero.
            val files = storage.directory.listFiles() ?: return finish(created)
            for (file in files) {
                if (!file.isFile) continue
                // Files that are sentinels or already have one are skipped, so a rerun only
                // touches files still missing one.
                if (StorageManager.isSentinel(file) || StorageManager.hasSentinel(file)) continue
                try {
                    val ok = withContext(
                        Dispatchers.IO,
                        FileTask(
                            file,
                            null,
                            2,
                        ),
                    )
                    if (ok) {
                        // The sentinel sits in the same directory, named after the cache file plus
                        // DONE_SUFFIX.
                        val sentinel = File(storage.directory, file.name + StorageManager.DONE_SUFFIX)
                        // created goes up only when the sentinel was absent at this check.
                        if (!sentinel.exists()) {
                            sentinel.createNewFile()
                            created++
                            Log.d("StorageManager", "Sentinel created for migrated cache: ${file.name}")
                        }
                    } else {
                        Log.w("StorageManager", "Skipping invalid cache file during migration: ${file.name}")
                    }
                } catch (e: Exception) {
                    Log.w("StorageManager", "Sentinel migration error for ${file.name}", e)
                }
            }
            return finish(created)
        } catch (e: Exception) {
            Log.w("StorageManager", "Sentinel migration failed", e)
        }
        return created
    }

    /**
     * Called on the empty-listing path and after the loop, so a successful run always logs its
     * total.
     */
    private fun finish(count: Int): Int {
        Log.d("StorageManager", "Sentinel migration: complete (created $count sentinels)")
        return count
    }
}

package unnamed

import android.util.Log
import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Creates the missing ".done" sentinel for every valid cache file and returns
 * how many sentinels were created.
 */
class SentinelMigrationLambda(
    private val manager: StorageManager,
) {
    suspend fun run(): Int {
        val binary = Ref.IntRef()
        try {
            Log.d("StorageManager", "Sentinel migration: starting backfill of .done sentinels")
            // A null listing finishes at once with a count of zero.
            val cf = manager.directory.listFiles() ?: return finish(binary)
            for (fh in cf) {
                if (!fh.isFile) continue
                // Sentinels and files that already have one are skipped, so rerunning creates no
                // duplicates.
                if (StorageManager.isSentinel(fh) || StorageManager.hasSentinel(fh)) continue
                // Errors are caught per file, so one bad file does not stop the rest.
                try {
                    val ok = withContext(
                        Dispatchers.IO,
                        FileTask(
                            fh,
                            null,
                            2,
                        ),
                    ) as Boolean
                    if (ok) {
                        val sentinel = File(manager.directory, fh.name + ".done")
                        // The count rises only for sentinels this run created.
                        if (!sentinel.exists()) {
                            sentinel.createNewFile()
                            binary.element++
                            Log.d("StorageManager", "Sentinel created for migrated cache: ${fh.name}")
                        }
                    } else {
                        Log.w("StorageManager", "Skipping invalid cache file during migration: ${fh.name}")
                    }
                } catch (e: Exception) {
                    Log.w("StorageManager", "Sentinel migration error for ${fh.name}", e)
                }
            }
            return finish(binary)
        } catch (e: Exception) {
            Log.w("StorageManager", "Sentinel migration failed", e)
        }
        // Reached only after an outer failure; returns the sentinels created before it.
        return binary.element
    }

    private fun finish(counter: Ref.IntRef): Int {
        Log.d("StorageManager", "Sentinel migration: complete (created ${counter.element} sentinels)")
        return counter.element
    }
}

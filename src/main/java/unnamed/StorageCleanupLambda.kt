@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import android.content.Context
import android.util.Log
import androidx.room.InvalidationTracker
import androidx.room.TriggerBasedInvalidationTracker
import androidx.work.impl.background.systemalarm.RescheduleReceiver
import androidx.work.impl.utils.PackageManagerHelper
import java.io.File
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.internal.NopCollector
import kotlinx.coroutines.withContext

/**
 * Several suspend blocks sharing one class: [kind] selects the block that [run]
 * executes against [target]. The last block takes a Boolean as its input.
 */
class StorageCleanupLambda(
    private val kind: Byte,
    private val target: Any?,
) {
    /**
     * kind 0 to 4 pick fixed blocks; any other value runs the last branch, which requires a
     * Context target and a Boolean input.
     */
    suspend fun run(input: Any?): Any? {
        return when (kind) {
            0.toByte() -> {
                // Flow.launchIn: collects the flow, dropping every value.
                (target as Flow<*>).collect(NopCollector)
                Unit
            }

            1.toByte() -> {
                val tracker = target as InvalidationTracker
                // Room's observer add/remove: re-syncs the tracking triggers. sync() is the reachable
                // member running them; it skips a compatibility-mode database that is not open.
                tracker.sync()
                Unit
            }

            2.toByte() -> {
              // A completed value is returned and a failure rethrown as the exception it holds.
              // Not complete yet: suspend until the job finishes
              (target as Deferred<*>).await()
            }

            3.toByte() -> cleanup(target as StorageManager)

            4.toByte() -> {
                // Room's table flow: syncs the triggers for the tables it observes.
                (target as TriggerBasedInvalidationTracker).syncTriggers()
                Unit
            }

            else -> {
                PackageManagerHelper.setComponentEnabled(target as Context, RescheduleReceiver::class.java, input as Boolean)
                Unit
            }
        }
    }

    private suspend fun cleanup(storage: StorageManager): Any
    {
        // The starting size comes from a storage task on the IO dispatcher and is lowered by
        // each deleted file, so the stop check needs no rescan.
        var usedBytes = (withContext(Dispatchers.IO, javaSuspendBlock(StorageTask(storage, null, 3))) as Number).toLong()
        // Sentinel files are never candidates; an unlistable directory gives an empty list and
        // zero counts.
        val candidates: List<File> = storage.directory.listFiles()?.filter { !StorageManager.isSentinel(it) } ?: emptyList()
        val sorted = candidates.sortedWith(compareBy { it.lastModified() })
        var cleaned = 0
        var freedBytes = 0L

        for (file in sorted) {
            // Stop once usage is at most 70% of quotaBytes and free space meets minFreeBytes;
            // with a 100 MB limit, usage must be 70 MB or less.
            if (usedBytes <= storage.quotaBytes * 0.7 && storage.freeBytes() >= storage.minFreeBytes) break
            val fileAge = System.currentTimeMillis() - file.lastModified()
            if (fileAge > 30 * 24 * 60 * 60 * 1000L || usedBytes > storage.quotaBytes * 0.7) {
                // Length is read before deleting, since a deleted file reports 0.
                val size = file.length()
                // Counts change only on a successful delete.
                if (file.delete()) {
                    cleaned++
                    freedBytes += size
                    usedBytes -= size
                    Log.d("StorageManager", "Deleted cached: ${file.name}")
                }
            }
        }

        // Freed size is logged in whole megabytes; 5,500,000 bytes shows as 5MB.
        Log.d("StorageManager", "Cleanup done. Deleted $cleaned files (${freedBytes / 1024 / 1024}MB)")
        return CleanupResult(cleaned, freedBytes, "Cleanup successful")
    }

}

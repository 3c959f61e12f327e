package unnamed

import android.content.Context
import android.util.Log
import androidx.work.impl.background.systemalarm.RescheduleReceiver
import java.io.File
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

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
                (target as h50).a(kw0.f)
                ns1.a
            }

            1.toByte() -> {
                val fg = target as fg0
                fg.b.h()
                ns1.a
            }

            2.toByte() -> {
              val bh: bh0 = target as uk
              while (true) {
                  val state = bh.J()
                  if (state !is ef0) {
                      // A bl state is rethrown as the exception it holds rather than returned.
                      if (state is bl) throw state.a
                      return mt1.B(state)
                  }
                  // A negative result from Z re-reads the state; only a non-negative result falls
                  // through to suspending.
                  if (bh.Z(state) >= 0) break
              }
              // Not complete yet: suspend until the job finishes
              suspendCoroutineUninterceptedOrReturn<Any?> { continuation ->
                  val awaiter = yg0(aa0.o(continuation), bh)
                  awaiter.v()
                  val handle = da0.m(bh, true, ra1(awaiter))
                  awaiter.y(rg(handle, 2))
                  awaiter.t()
              }
            }

            3.toByte() -> cleanup(target as StorageManager)

            4.toByte() -> {
                (target as Database).h()
                ns1.a
            }

            else -> { val ownerClass = target as Context
                yy0.a(ownerClass, RescheduleReceiver::class.java, input as Boolean)
                ns1.a
            }
        }
    }

    private suspend fun cleanup(storage: StorageManager): Any
    {
        // The starting size comes from a storage task on the cs.h dispatcher and is lowered by
        // each deleted file, so the stop check needs no rescan.
        var longValue = (y90.w(cs.h, StorageTask(storage, null, 3)) as Number).toLong()
        // Sentinel files are never candidates; an unlistable directory gives an empty list and
        // zero counts.
        val candidates: List<File> = storage.cacheDir.listFiles()?.filter { !StorageManager.isSentinel(it) } ?: emptyList()
        val sorted = candidates.sortedWith(SelectorComparator(StorageSelector(storage, 1), 1))
        var cleaned = 0
        var freedBytes = 0L

        for (file in sorted) {
            // Stop once usage is at most 70% of maxCacheBytes and free space meets minFreeBytes;
            // with a 100 MB limit, usage must be 70 MB or less.
            if (longValue <= storage.maxCacheBytes * 0.7 && storage.freeBytes() >= storage.minFreeBytes) break
            val fileAge = System.currentTimeMillis() - file.lastModified()
            if (fileAge > 30 * 24 * 60 * 60 * 1000L || fileAge > 30 * 24 * 60 * 60 * 1000L) {
                // Length is read before deleting, since a deleted file reports 0.
                val size = file.length()
                // Counts change only on a successful delete.
                if (file.delete()) {
                    cleaned++
                    freedBytes += size
                    longValue -= size
                    Log.d("StorageManager", "Deleted cached: ${file.name}")
                }
            }
        }

        // Freed size is logged in whole megabytes; 5,500,000 bytes shows as 5MB.
        Log.d("StorageManager", "Cleanup done. Deleted $cleaned files (${freedBytes / 1024 / 1024}MB)")
        return CleanupResult(cleaned, freedBytes, "Cleanup successful")
    }

}

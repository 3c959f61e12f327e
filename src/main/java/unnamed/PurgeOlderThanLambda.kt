package unnamed

import android.util.Log

/**
 * Deletes cache files last modified more than [ageMillis] ago and returns the
 * number of deleted files paired with the bytes freed.
 */
class PurgeOlderThanLambda(
    private val ageMillis: Long,
    private val cache: StorageManager,
) {
    suspend fun run(): az0 {
        val now = System.currentTimeMillis()
        // Only files modified strictly before the cutoff go; ageMillis 3,600,000 at now 10,000,000
        // gives cutoff 6,400,000.
        val cutoff = now - ageMillis
        val cut = cache.cacheDir.listFiles()?.toList() ?: emptyList()
        val deleted = g71()
        val freed = h71()
        for (fm in cut) {
            if (!fm.isFile) continue
            // Sentinels are kept even when older than the cutoff.
            if (StorageManager.isSentinel(fm)) continue
            val lm = fm.lastModified()
            if (lm < cutoff) {
                val len = fm.length()
                if (fm.delete()) {
                    deleted.f++
                    freed.f += len
                }
            }
        }
        Log.d(
            "StorageManager",
            "purgeOlderThan(${ageMillis}ms): deleted=${deleted.f} freed=${freed.f}",
        )
        // The storage task runs after the scan whether or not anything was deleted.
        y90.w(
            cs.h,
            StorageTask(
                cache,
                null,
                0,
            ),
        )
        return az0(deleted.f, freed.f)
    }
}

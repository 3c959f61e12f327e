package unnamed

/**
 * Snapshot of the media cache for the device report. availableSpaceBytes is the free space on its
 * volume; ages are whole days since the oldest and newest media file changed.
 */
data class CacheUsage(
    val totalSizeBytes: Long,
    val fileCount: Int,
    val mediaFileCount: Int,
    val maxSizeBytes: Long,
    val availableSpaceBytes: Long,
    val oldestFileAgeDays: Long,
    val newestFileAgeDays: Long,
)

package unnamed

/**
 * Outcome of a cache cleanup: files deleted, bytes freed and a line for the log or report.
 */
data class CleanupResult(
    val deletedCount: Int,
    val freedBytes: Long,
    val message: String,
)

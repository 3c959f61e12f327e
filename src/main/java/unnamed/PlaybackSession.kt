package unnamed

/**
 * An item on screen: startUptimeMs (uptime clock) measures the time played, startedAtMs (wall
 * clock) dates the log entry.
 */
data class PlaybackSession(
    val item: PlaylistItem,
    val playlistId: String?,
    val scheduleId: String?,
    val startUptimeMs: Long,
    val startedAtMs: Long,
)

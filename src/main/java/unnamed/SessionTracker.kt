package unnamed

/**
 * Holds the session of the item on screen. A start of the same URL within [RESTART_WINDOW_MS] of
 * the running session's start is a duplicate (players can report one start twice) and is ignored.
 */
class SessionTracker {

    private var current: PlaybackSession? = null

    @Synchronized
    fun start(
        item: PlaylistItem,
        playlistId: String?,
        scheduleId: String?,
        uptimeMs: Long,
        wallClockMs: Long,
    ): DedupResult {
        val running = current
        if (running != null && running.item.url == item.url && uptimeMs - running.startUptimeMs < RESTART_WINDOW_MS) {
            return DedupResult.Ignored
        }
        current = PlaybackSession(item, playlistId, scheduleId, uptimeMs, wallClockMs)
        return DedupResult.Started(running)
    }

    /** Ends the running session and returns it, or null when none was running. */
    @Synchronized
    fun finish(): PlaybackSession? {
        val running = current
        current = null
        return running
    }

    companion object {
        const val RESTART_WINDOW_MS = 2_000L
    }
}

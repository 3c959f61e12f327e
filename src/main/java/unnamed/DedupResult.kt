package unnamed

/**
 * What [SessionTracker.start] did with a start.
 */
sealed class DedupResult {

    /** A rapid re-start of the item already on screen; the running session goes on. */
    object Ignored : DedupResult()

    /** A new session began; displaced is the session it ended, if one was running. */
    data class Started(val displaced: PlaybackSession?) : DedupResult()
}

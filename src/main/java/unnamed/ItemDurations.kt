package unnamed

/** Log text for how long an item stays on screen. */
object ItemDurations {
    fun describe(item: PlaylistItem, duration: Int): String {
        val base = if (item.duration > 0) "${duration}s" else "${duration}s (default)"
        // A video's own length is shown beside its slot when the server sent one.
        return if (item.naturalDuration > 0.0) "$base, media ${"%.1f".format(item.naturalDuration)}s" else base
    }
}

package unnamed

/**
 * A playlist as the server sends it and as it is kept on the device. items come first so a list of
 * items alone makes a playlist. playlistId and version are the server's identity of the assignment;
 * fit is the display mode items fall back to; orientation ("portrait" or "landscape") is the mode
 * the screen is turned to; transition ("Cut", "Fade" or "Slide") is how one item gives way to the next.
 */
data class Playlist(
    val items: List<PlaylistItem> = emptyList(),
    val id: String? = null,
    val name: String? = null,
    val fit: String? = null,
    val playlistId: String? = null,
    val version: String? = null,
    val orientation: String? = null,
    val transition: String? = null,
) {

    /**
     * The same assignment when the server's id and version match. Without an id the items must
     * match as well.
     */
    fun isSameAs(other: Playlist): Boolean =
        playlistId == other.playlistId && version == other.version && (playlistId != null || items == other.items)

    companion object {
        /**
         * Copy for Java callers: each mask bit keeps the current value of one argument (1 items,
         * 2 id, 4 name); the other fields are always kept.
         */
        @JvmStatic
        fun copyWith(playlist: Playlist, items: List<PlaylistItem>, id: String?, name: String?, mask: Int): Playlist =
            playlist.copy(
                items = if (mask and 1 != 0) playlist.items else items,
                id = if (mask and 2 != 0) playlist.id else id,
                name = if (mask and 4 != 0) playlist.name else name,
            )
    }
}

package unnamed

/** What the player shows right now, as reported to the server. */
data class StatusSnapshot(
    val playlistHash: String,
    val itemCount: Int,
    val currentIndex: Int,
    val currentUrl: String?,
    val currentType: String?,
    val typeLabel: String?,
    val sourceNames: List<String>? = null,
)

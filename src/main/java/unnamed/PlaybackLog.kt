package unnamed

/**
 * One proof-of-play entry as uploaded to devices/logs. durationPlayedSecs is the time on screen,
 * durationVideoSecs the item's own length (0 when unknown), looped whether it played to its end,
 * and scheduledAt the ISO-8601 UTC start time.
 */
data class PlaybackLog(
    val assetName: String,
    val assetType: String,
    val durationPlayedSecs: Double,
    val durationVideoSecs: Int,
    val looped: Boolean,
    val scheduledAt: String,
    val playlistId: String?,
    val scheduleId: String?,
)

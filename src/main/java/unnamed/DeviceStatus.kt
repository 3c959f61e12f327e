package unnamed

/**
 * Reply to a heartbeat. state is "unpaired", "paired_waiting" or "playing"; a "playing" reply
 * carries the playlist with its id and version, and the intervals that schedule the next update
 * check. commands are run as they arrive; update is an offered APK, if any.
 */
data class DeviceStatus(
    val state: String? = null,
    val commands: List<RemoteCommand>? = null,
    val playlist: Playlist? = null,
    val playlistId: String? = null,
    val playlistVersion: String? = null,
    val pollDelayMs: Long? = null,
    val updateInterval: Long? = null,
    val update: Update? = null,
)

/**
 * A command queued on the server for the next heartbeat reply, in the same shape as one sent over
 * the WebSocket.
 */
data class RemoteCommand(
    val command: String? = null,
    val requestId: String? = null,
    val args: Map<String, Any?>? = null,
)

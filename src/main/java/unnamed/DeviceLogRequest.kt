package unnamed

/**
 * Body of POST devices/logs: one batch of proof-of-play entries of this device.
 */
data class DeviceLogRequest(
    val android_id: String,
    val logs: List<PlaybackLog>,
)

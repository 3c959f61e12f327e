package unnamed

/**
 * Body of POST devices/heartbeat. The JSON names are the property names: android_id identifies the
 * device, pairing_code is empty once the device is paired, and player_info is serialised as built.
 */
data class HeartbeatRequest(
    val android_id: String,
    val pairing_code: String,
    val player_info: Any?,
)

package unnamed

// The parts of a DeviceInfo report. Every field is nullable: a value the device cannot give is
// reported as null.

/** One mode the display supports. */
data class DisplayMode(
    val widthPx: Int,
    val heightPx: Int,
    val refreshRate: Float,
)

/** Decoder support for one video MIME type; performance is PlatformBridge.getPerformanceSupport's 0, 1 or 2. */
data class VideoCodecSupport(
    val mimeType: String,
    val supported: Boolean?,
    val hardwareAccelerated: Boolean?,
    val performance: Int?,
)

data class StorageInfo(
    val totalBytes: Long?,
    val availableBytes: Long?,
    val cacheBytes: Long?,
)

data class MemoryInfo(
    val totalBytes: Long?,
    val availableBytes: Long?,
    val lowMemory: Boolean?,
)

data class BatteryInfo(
    val levelPercent: Int?,
    val charging: Boolean?,
)

data class NetworkStatus(
    val connected: Boolean?,
    val type: String?,
    val ipAddress: String?,
)

data class LocaleTimeInfo(
    val locale: String?,
    val timeZone: String?,
    val currentTimeMs: Long?,
)

data class PlayerStats(
    val currentIndex: Int?,
    val itemCount: Int?,
    val uptimeMs: Long?,
)

package unnamed

/**
 * An update the server offers in its heartbeat reply: the build's [versionCode] and [versionName],
 * where to download the APK, and the SHA-256 (hex) the download must match.
 */
data class Update(
    val versionCode: Int,
    val versionName: String,
    val apkUrl: String,
    val sha256: String,
)

package unnamed

/**
 * Result of fetching one file (a cache entry or an APK).
 */
sealed class DownloadResult

/** The file is complete; sha256 is the lower-case hex digest of its bytes. */
class DownloadSucceeded(@JvmField val sha256: String) : DownloadResult()

/** The download failed; code is a short machine-readable reason for reports. */
class DownloadFailed @JvmOverloads constructor(
    @JvmField val message: String,
    @JvmField val code: String = "download_failed",
) : DownloadResult()

package unnamed

/**
 * What an APK install attempt came to on this side: the session was handed to the package
 * installer, or the attempt stopped before that (see [InstallFailure.code]).
 */
sealed class InstallResult

/**
 * The install session was committed. The installer's own verdict arrives later, as a broadcast
 * to InstallResultReceiver.
 */
object InstallSuccess : InstallResult()

/** [code] is a short reason such as "download_failed" or "checksum_mismatch"; [message] the detail. */
data class InstallFailure(val code: String, val message: String?) : InstallResult()

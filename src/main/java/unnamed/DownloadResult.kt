package unnamed

/**
 * How a file download ended: [DownloadSucceeded] (with the SHA-256 of what was written) or
 * [DownloadFailed] (with a message and a short code).
 */
sealed class DownloadResult

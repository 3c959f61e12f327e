package unnamed

/**
 * State of one download as published by [DownloadManager.statusSignal], keyed by request id.
 */
sealed class DownloadState {

    /** Running; progressPercent is 0 to 100, and stays 0 when the length is unknown. */
    data class InProgress(@JvmField val progressPercent: Float) : DownloadState()

    class Completed : DownloadState() {
        override fun toString(): String = "Completed"
    }

    class Failed(@JvmField val message: String? = null) : DownloadState() {
        override fun toString(): String = "Failed(message=$message)"
    }

    /** Stopped by [DownloadManager.cancelAll] before it ended. */
    object Cancelled : DownloadState() {
        override fun toString(): String = "Cancelled"
    }
}

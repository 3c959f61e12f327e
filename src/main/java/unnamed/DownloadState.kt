package unnamed

/**
 * State of one download as published by [DownloadManager.statusSignal], keyed by request id.
 */
abstract class DownloadState {

    /**
     * Running; progressPercent is 0 to 100, and stays 0 when the length is unknown. The case is the
     * Java class [unnamed.InProgress] (Java code names it InProgress).
     */
    typealias InProgress = unnamed.InProgress

    /** Done; the case is [unnamed.Completed]. */
    typealias Completed = unnamed.Completed

    /** Ended without the file; the case is the Java class [unnamed.Failed]. */
    typealias Failed = unnamed.Failed

    /** Stopped by [DownloadManager.cancelAll] before it ended. */
    object Cancelled : DownloadState() {
        override fun toString(): String = "Cancelled"
    }
}

/** The file is complete and marked done. */
class Completed : DownloadState() {
    override fun toString(): String = "Completed"
}

package unnamed

/**
 * Result of [downloadRequestFile]: [StoredState] when the file was stored, [FailedState] otherwise.
 */
abstract class TaskResult

/** The download failed for the reason in message. */
class FailedState(val message: String) : TaskResult()

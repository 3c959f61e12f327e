package unnamed

/** The outcome of an install the CMS asked for, as its command result reports it. */
sealed class ApkInstallOutcome {
    object Success : ApkInstallOutcome()

    /** [step] is where the install stopped, [detail] why. */
    data class Failure(val step: String, val detail: String?) : ApkInstallOutcome()
}

package unnamed

/** Reports for the install that runs outside any reporter's reach (the installer's broadcast). */
object InstallStatusReporter {
    /**
     * Reports [step] with [message] for the install ApkUpdater last committed, through the
     * updater's listener.
     */
    @JvmStatic
    fun reportProgress(step: String, message: String?) {
        ProgressReporter(ApkUpdater.lastListener, ApkUpdater.pendingVersion).report(step, message)
    }
}

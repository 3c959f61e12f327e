package unnamed

/**
 * Reports the outcome of work started by a remote command (prefetch, ...) as that command's
 * command_result, through [ResultReporter].
 */
object CommandResults {

    @JvmStatic
    fun report(host: AppComponent, id: String?, command: String, status: String, detail: String?, payload: Map<String, Any?>?) =
        ResultReporter.report(host, id, command, status, detail, payload)

    /** As [report], with mask bits that drop arguments: 8 drops detail, 16 drops payload. */
    @JvmStatic
    fun reportWithDefaults(host: AppComponent, id: String?, command: String, status: String, detail: String?, payload: Map<String, Any?>?, mask: Int) =
        ResultReporter.report(host, id, command, status, detail, payload, mask)
}

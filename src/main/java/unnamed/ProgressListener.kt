package unnamed

/**
 * Passes a download's progress to [reporter], at most once per [step] percent. Progress of a
 * download whose length is unknown (null) is not reported.
 */
class ProgressListener(private val reporter: ProgressReporter, private val step: Int) {
    private var lastPercent = 0

    fun onProgress(percent: Int?) {
        if (percent == null || percent - lastPercent < step) return
        lastPercent = percent
        reporter.reportProgress(percent)
    }

    fun onProgress(percent: Float, message: String) {
        val whole = percent.toInt()
        if (whole - lastPercent < step) return
        lastPercent = whole
        reporter.reportStage("downloading", mapOf("percent" to whole, "message" to message))
    }
}

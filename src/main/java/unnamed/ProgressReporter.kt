package unnamed

import android.util.Log
import com.elradex.player.MainActivity
import com.elradex.player.R

/**
 * Reports one self-update attempt to the server through [listener]: the stages it passes
 * (downloading with its percentage, verifying, installing) and how it ended. Every report names
 * the version, the APK's own [versionLabel] once known, else the [targetVersion] asked for.
 * With no listener (the app was restarted since the install began) reports are only logged.
 */
class ProgressReporter(
    private val listener: UpdateListener?,
    @JvmField val targetVersion: String?,
) {
    var versionLabel: String? = null

    /** The download starts, at [percent]. */
    fun start(percent: Int) {
        reportStage("downloading", mapOf("percent" to percent))
    }

    fun reportProgress(percent: Int) {
        reportStage("downloading", mapOf("percent" to percent))
    }

    fun reportStage(stage: String, detail: Map<String, Any?>) {
        send(mapOf("stage" to stage) + detail)
    }

    /** How the attempt ended at [step], with a message. */
    fun report(step: String, message: String?) {
        send(mapOf("step" to step, "message" to message))
    }

    /** How the attempt ended at [step], with details. */
    fun report(step: String, detail: Map<String, Any?>) {
        send(mapOf("step" to step) + detail)
    }

    fun reportFailure(code: String, message: String?) {
        send(mapOf("step" to "failed", "error" to code, "message" to message))
    }

    private fun send(fields: Map<String, Any?>) {
        val payload = fields + ("version" to (versionLabel ?: targetVersion))
        Log.i("PFP-Updater", "update status: $payload")
        listener?.onUpdateStatus(payload)
    }

    companion object {
        /** Shows a playlist download's overall progress on the activity's download screen. */
        fun reportProgress(activity: MainActivity, completed: Int, total: Int, percent: Int) {
            activity.downloadOverallProgressBar.progress = percent
            activity.downloadPercentageText.text = activity.getString(R.string.download_percent_value, percent)
            activity.downloadItemsCountText.text = activity.getString(R.string.download_items_count, completed, total)
        }
    }
}

package unnamed

import android.util.Log

/**
 * force_update and reload_playlist (already answered): a forced sync with the server. A sync
 * caused by a schedule change counts as automatic, any other as manual.
 */
class ForceUpdateRunnable(
    private val handler: CommandHandler,
    private val id: String,
    private val scheduleUpdated: Boolean,
) : Runnable {
    override fun run() {
        Log.i("ElraDex", "🎯 [CMD] forced sync for $id (scheduleUpdated=$scheduleUpdated)")
        handler.host.activity.runSync(true, !scheduleUpdated)
    }
}

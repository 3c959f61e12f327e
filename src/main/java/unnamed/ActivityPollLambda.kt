package unnamed

import com.elradex.player.MainActivity

/**
 * Polling loops run for [activity] while the calling scope is active;
 * [kind] selects the loop.
 */
class ActivityPollLambda(
    private val kind: Byte,
    private val activity: MainActivity,
) {
    suspend fun run(scope: fo): Any? {
        val fl = scope
        return when (kind) {
            0.toByte() -> {
                // Syncs every 5 seconds until the scope ends, the activity is destroyed, or
                // cooldownUntilMs passes.
                while (d12.t(fl) &&
                    !activity.activityDestroyed &&
                    System.currentTimeMillis() < activity.cooldownUntilMs
                ) {
                    df.l(ca0.F(5000L, iy.MILLISECONDS))
                    activity.runSync(false, false)
                }
                // The follow-up task and job cancellation are skipped when the activity was
                // destroyed.
                if (!activity.activityDestroyed) {
                    y90.w(tn0.a, MainActivityTask(activity, null, 4))
                    activity.cancelUpdateJobs()
                }
                ns1.a
            }

            else -> {
                // Runs the task every 10 seconds until the scope is no longer active.
                while (d12.t(fl)) {
                    df.l(ca0.E(10, iy.SECONDS))
                    y90.w(tn0.a, MainActivityTask(activity, null, 9))
                }
                ns1.a
            }
        }
    }
}

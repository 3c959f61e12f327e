/*
 * Runs one of two polling loops for a MainActivity, chosen by kind. Kind 0 calls runSync every
 * five seconds until the cooldown deadline passes, the activity is destroyed or the scope stops.
 * It then runs a main-thread task and cancels the update jobs. Any other kind runs a main-thread
 * task every ten seconds while the scope stays active.
 */
package unnamed

import com.elradex.player.MainActivity
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

/**
 * Polling loops run for [activity] while the calling scope is active;
 * [kind] selects the loop.
 */
class ActivityPollLambda(
    private val kind: Byte,
    private val activity: MainActivity,
) {
    suspend fun run(scope: CoroutineScope): Any? {
        return when (kind) {
            0.toByte() -> {
                while (scope.isActive &&
                    !activity.activityDestroyed &&
                    System.currentTimeMillis() < activity.cooldownUntilMs
                ) {
                    // The wait comes before the sync, so a sync can still run after the deadline
                    // passes during the wait.
                    delay(5000L.toDuration(DurationUnit.MILLISECONDS))
                    activity.runSync(false, false)
                }
                // A cancelled delay throws, so this is reached only after a loop condition turns
                // false; a destroyed activity skips both steps.
                if (!activity.activityDestroyed) {
                    withContext(Dispatchers.Main, MainActivityTask(activity, null, 4) as suspend CoroutineScope.() -> Unit)
                    activity.cancelUpdateJobs()
                }
                Unit
            }

            else -> {
                while (scope.isActive) {
                    delay(10.toDuration(DurationUnit.SECONDS))
                    withContext(Dispatchers.Main, MainActivityTask(activity, null, 9) as suspend CoroutineScope.() -> Unit)
                }
                Unit
            }
        }
    }
}

package unnamed

import com.elradex.player.MainActivity
import kotlinx.coroutines.delay

/**
 * Waits for [targetTime] minus [startTime] milliseconds, then calls
 * MainActivity.runSync(false, true) unless the activity has been destroyed.
 */
internal class DelayedActivityUpdate(
    private val targetTime: Long,
    private val startTime: Long,
    private val activity: MainActivity,
) {

    suspend fun run() {
        // If targetTime is not after startTime, delay returns at once.
        delay(targetTime - startTime)
        // Checked after the wait, because the activity may be destroyed meanwhile.
        if (!activity.activityDestroyed) {
            activity.runSync(false, true)
        }
    }
}

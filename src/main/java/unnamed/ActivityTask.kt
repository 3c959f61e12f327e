package unnamed

import com.elradex.player.MainActivity

/**
 * Supplies the activity's current status snapshot to a report builder. Callers pass the lambda
 * kind (13 for the device report); the snapshot is the only kind this holder serves.
 */
class ActivityTask(private val activity: MainActivity, kind: Int) : () -> StatusSnapshot {
    override fun invoke(): StatusSnapshot = activity.playbackSnapshot()
}

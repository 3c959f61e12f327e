package unnamed

import com.elradex.player.MainActivity

/**
 * Supplies the activity's current status snapshot to a report builder. The kind callers pass (13
 * for the device report) is not read: the snapshot is all this holder serves.
 */
class ActivityTask(private val activity: MainActivity, kind: Int) : () -> StatusSnapshot {
    override fun invoke(): StatusSnapshot = activity.playbackSnapshot()
}

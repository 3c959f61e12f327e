/*
 * Each player callback becomes one call or write on the activity; the listener keeps no state of
 * its own, so the activity decides what advancing means.
 */
package unnamed

import android.util.Log
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import com.elradex.player.MainActivity

/** Moves on when a video ends or fails, and keeps MainActivity.isMediaPlaying current. */
class PlaybackListener(private val activity: MainActivity) : Player.Listener {
    override fun onIsPlayingChanged(isPlaying: Boolean) {
        activity.isMediaPlaying = isPlaying
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        // Only the ended state acts; idle, buffering and ready changes are ignored.
        if (playbackState == Player.STATE_ENDED) {
            Log.i("MainActivity", "🎬 [PLAYBACK] Video ended.")
            activity.advanceToNext(true)
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        Log.e("MainActivity", "❌ [PLAYBACK] Video error: ${error.errorCodeName} ${error.message}. Skipping.", error)
        activity.advanceToNext(false)
    }
}

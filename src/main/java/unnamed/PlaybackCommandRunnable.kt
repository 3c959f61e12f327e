package unnamed

import android.content.Context
import android.media.AudioManager
import android.util.Log

/**
 * Playback control on the UI thread, by [mode]: 0 resume, 1 next, 2 pause, 3 mute, 4 previous,
 * 5 unmute. Each answers with ok, or with the exception's message.
 */
class PlaybackCommandRunnable(
    private val host: AppComponent,
    private val id: String,
    private val command: String,
    private val mode: Byte,
) : Runnable {
    override fun run() {
        try {
            val activity = host.activity
            val result: Map<String, Any?>? =
                when (mode.toInt()) {
                    0 -> {
                        val player = activity.exoPlayer
                        // A paused video goes on where it stopped; any other item starts again so
                        // its timer runs.
                        activity.playbackPaused = false
                        if (player != null && player.mediaItemCount > 0) {
                            player.play()
                        } else {
                            activity.playCurrentItem()
                        }
                        null
                    }
                    1 -> {
                        activity.advanceToNext(false)
                        mapOf("index" to activity.currentIndex)
                    }
                    2 -> {
                        // Stops the item timer too, so nothing advances while paused.
                        activity.itemTimeoutRunnable?.let { activity.mainHandler.removeCallbacks(it) }
                        activity.mainHandler.removeCallbacks(activity.advanceRunnable)
                        activity.exoPlayer?.pause()
                        activity.playbackPaused = true
                        null
                    }
                    3 -> mapOf("muted" to true, "volume" to mute(true))
                    4 -> {
                        val count = activity.playlistItems.size
                        if (count > 0) {
                            // Wraps to the end: with 3 items, index 0 moves to 2.
                            activity.currentIndex = (activity.currentIndex - 1 + count) % count
                            activity.lastReportedItemKey = ""
                            activity.playCurrentItem()
                        }
                        mapOf("index" to activity.currentIndex)
                    }
                    else -> mapOf("muted" to false, "volume" to mute(false))
                }
            ResultReporter.report(host, id, command, "ok", resultMap = result)
        } catch (e: Exception) {
            Log.w("PFP-Playback", "$command failed: ${e.message}")
            ResultReporter.report(host, id, command, "error", e.message ?: e.javaClass.simpleName)
        }
    }

    /**
     * Mute sets the music stream to 0 and keeps the volume it had; unmute puts that volume back
     * (half the maximum when none was kept). Returns the stream's new volume.
     */
    private fun mute(muted: Boolean): Int {
        val audio = host.audioManager
        val prefs = host.context.getSharedPreferences("ElraDexPlayerPrefs", Context.MODE_PRIVATE)
        val current = audio.getStreamVolume(AudioManager.STREAM_MUSIC)
        val volume =
            if (muted) {
                if (current > 0) {
                    prefs.edit().putInt("volume_before_mute", current).apply()
                }
                0
            } else if (current == 0) {
                prefs.getInt("volume_before_mute", audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2)
            } else {
                current
            }
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0)
        return volume
    }
}

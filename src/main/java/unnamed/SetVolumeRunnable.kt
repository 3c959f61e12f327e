/*
 * Sets the music stream to a share of its maximum index and reports the clamped percent, the index
 * set and the maximum. Failures come back as an error result.
 */
package unnamed

import android.media.AudioManager
import kotlin.math.roundToInt

/** set_volume on the UI thread: [percent] (clamped to 0..100) of the music stream's maximum. */
class SetVolumeRunnable(
    private val handler: CommandHandler,
    private val percent: Float,
    private val id: String,
    private val command: String,
) : Runnable {
    override fun run() {
        try {
            val audio = handler.host.audioManager
            val max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
            // Clamping keeps the index within 0..max: 150 becomes 100 and -5 becomes 0.
            val level = percent.coerceIn(0f, 100f)
            // 50% of a 15-step stream gives 7.5, which rounds to 8.
            val index = (level / 100f * max).roundToInt()
            // Flags 0 change the volume without showing the system volume UI or playing a sound.
            audio.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0)
            CommandHandler.sendCommandResultWithDefaults(
                handler,
                id,
                command,
                "ok",
                null,
                mapOf("volume" to level.roundToInt(), "index" to index, "maxIndex" to max),
                40,
            )
        } catch (e: Exception) {
            CommandHandler.sendCommandResultWithDefaults(handler, id, command, "error", e.message ?: e.javaClass.simpleName, null, 48)
        }
    }
}

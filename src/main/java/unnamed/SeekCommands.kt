package unnamed

/** seek: moves the playing video to "positionMs" (a number or a numeric string). */
object SeekCommands {
    @JvmStatic
    fun seek(host: AppComponent, id: String, command: String, payload: Map<*, *>) {
        val positionMs =
            when (val value = payload["positionMs"]) {
                is Number -> value.toLong()
                is String -> value.trim().toLongOrNull()
                else -> null
            }
        if (positionMs == null || positionMs < 0) {
            return ResultReporter.report(host, id, command, "error", "missing_positionMs")
        }
        // The player belongs to the UI thread.
        host.activity.runOnUiThread {
            try {
                val player = host.activity.exoPlayer
                if (player == null || player.mediaItemCount == 0) {
                    ResultReporter.report(host, id, command, "error", "not_seekable")
                    return@runOnUiThread
                }
                val duration = player.duration
                // A position past the end is moved to the end when the duration is known.
                val target = if (duration > 0) minOf(positionMs, duration) else positionMs
                player.seekTo(target)
                ResultReporter.report(host, id, command, "ok", resultMap = mapOf("positionMs" to target))
            } catch (e: Exception) {
                ResultReporter.report(host, id, command, "error", e.message ?: e.javaClass.simpleName)
            }
        }
    }
}

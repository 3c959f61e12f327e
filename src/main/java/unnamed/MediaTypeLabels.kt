package unnamed

import java.util.Locale

/**
 * Readable labels for playlist item types. A video's label names the decoder that last started,
 * as reported by the player.
 */
class MediaTypeLabels {
    @Volatile
    private var videoDecoder: String? = null

    fun update(decoderName: String?) {
        videoDecoder = decoderName
    }

    fun labelFor(type: String?): String? {
        if (type == null) return null
        return when (type.lowercase(Locale.ROOT)) {
            "video" -> videoDecoder?.let { "Video ($it)" } ?: "Video"
            "image" -> "Image"
            "app" -> "App"
            else -> type.replaceFirstChar { it.titlecase(Locale.ROOT) }
        }
    }
}

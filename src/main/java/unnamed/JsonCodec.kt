package unnamed

import com.google.gson.Gson

/**
 * JSON conversion of the app's models (playlists, settings payloads) through Gson.
 */
class JsonCodec {
    private val gson = Gson()

    fun toJson(value: Any?): String = gson.toJson(value)

    fun <T> fromJson(json: String, type: Class<T>): T? = gson.fromJson(json, type)
}

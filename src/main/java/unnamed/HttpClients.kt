package unnamed

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

/**
 * The app's one OkHttp client, shared by the API, the media downloads and the prefetch so they
 * share its connection pool.
 */
object HttpClients {
    val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(8, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build()
    }
}

package unnamed

import com.elradex.player.player.ApiService
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Retrofit access to the content server. The service paths (devices/heartbeat, devices/logs) are
 * relative to BASE_URL, and bodies are JSON through Gson.
 */
object ApiClient {
    const val BASE_URL = "https://api.player-service.example/api/"

    val apiService: ApiService by lazy {
        Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(HttpClients.client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)
    }
}

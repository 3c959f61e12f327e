package unnamed

import android.os.SystemClock
import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/**
 * The player's socket to the content server. Every message is a JSON object: the app sends
 * `{"event", "requestId" (left out when null), "payload"}` and the server sends commands as
 * `{"event": "command", "command", "requestId", "args"}`. Each (re)opened socket registers with
 * [registrationPayload] unless a register was already sent on it. Commands that arrive before
 * [commandHandler] is set wait in [pendingCommands].
 */
class WebSocketManager private constructor(
    private val url: String,
    private val deviceId: String,
) {
    /** Receives the server's commands. */
    fun interface Handler {
        fun handle(command: String, requestId: String, args: Map<String, Any?>)
    }

    /** A command received while no [commandHandler] was set. */
    class PendingCommand(
        val command: String,
        val requestId: String,
        val args: Map<String, Any?>,
    )

    @Volatile
    var commandHandler: Handler? = null

    /** Guarded by itself: the reader thread adds to it, the activity drains it. */
    val pendingCommands: MutableList<PendingCommand> = ArrayList()

    @Volatile
    var registrationPayload: Map<String, Any?>? = null

    private val gson = Gson()
    private val lock = Any()

    // The socket state below is guarded by lock.
    private var socket: WebSocket? = null
    private var open = false
    private var connectStartedAt = 0L
    private var registeredOn: WebSocket? = null

    /** Opens a new socket, closing any previous one. */
    fun connect() {
        synchronized(lock) {
            socket?.cancel()
            open = false
            connectStartedAt = SystemClock.elapsedRealtime()
            Log.i(TAG, "Connecting to $url as $deviceId")
            socket = client.newWebSocket(Request.Builder().url(url).build(), Listener())
        }
    }

    /**
     * Reconnects when there is no open socket: none was made, it closed or failed, or it has been
     * connecting for longer than [CONNECT_TIMEOUT_MS]. An open or freshly started socket is kept.
     */
    fun connectIfStale() {
        val stale =
            synchronized(lock) {
                socket == null || (!open && SystemClock.elapsedRealtime() - connectStartedAt > CONNECT_TIMEOUT_MS)
            }
        if (stale) {
            connect()
        }
    }

    /**
     * Sends one event. Before the socket opens OkHttp queues the message and writes it once
     * connected; with no socket, or a failed one, the message is dropped and false is returned.
     */
    fun send(event: String, requestId: String?, payload: Map<String, Any?>?): Boolean {
        val message = LinkedHashMap<String, Any?>()
        message["event"] = event
        if (requestId != null) {
            message["requestId"] = requestId
        }
        message["payload"] = payload ?: emptyMap<String, Any?>()
        val text = gson.toJson(message)
        synchronized(lock) {
            val ws = socket ?: return false
            val sent = ws.send(text)
            if (sent && event == "register") {
                registeredOn = ws
            }
            return sent
        }
    }

    private fun onCommand(json: Map<String, Any?>) {
        val command = json["command"] as? String ?: return
        val requestId = json["requestId"] as? String ?: ""
        @Suppress("UNCHECKED_CAST")
        val args = (json["args"] as? Map<String, Any?>) ?: emptyMap()
        // Checked and queued under the lock the activity drains with, so a command cannot be
        // queued after the queue was drained for a newly set handler.
        val handler =
            synchronized(pendingCommands) {
                commandHandler ?: run {
                    pendingCommands.add(PendingCommand(command, requestId, args))
                    Log.i(TAG, "Queued command $command until a handler is set")
                    null
                }
            } ?: return
        try {
            handler.handle(command, requestId, args)
        } catch (e: Exception) {
            Log.e(TAG, "Handler error", e)
        }
    }

    private inner class Listener : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            val register: Boolean
            synchronized(lock) {
                if (webSocket !== socket) return
                open = true
                register = registeredOn !== webSocket
            }
            Log.i(TAG, "Connected to $url")
            val payload = registrationPayload
            if (register && payload != null) {
                send("register", null, payload)
            }
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            if (webSocket !== synchronized(lock) { socket }) return
            val json: Map<String, Any?> =
                try {
                    gson.fromJson<Map<String, Any?>>(text, object : TypeToken<Map<String, Any?>>() {}.type) ?: return
                } catch (e: Exception) {
                    Log.w(TAG, "Unreadable message: ${e.message}")
                    return
                }
            if (json["event"] == "command") {
                onCommand(json)
            }
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            webSocket.close(1000, null)
            lost(webSocket)
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            lost(webSocket)
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            Log.w(TAG, "Connection failed: ${t.message}")
            lost(webSocket)
        }

        private fun lost(webSocket: WebSocket) {
            synchronized(lock) {
                if (webSocket === socket) {
                    socket = null
                    open = false
                }
            }
        }
    }

    companion object {
        private const val TAG = "WebSocketManager"

        /** A socket that has not opened within this time counts as stale. */
        private const val CONNECT_TIMEOUT_MS = 30_000L

        private val client: OkHttpClient by lazy {
            OkHttpClient.Builder()
                .readTimeout(0, TimeUnit.MILLISECONDS)
                .pingInterval(20, TimeUnit.SECONDS)
                .build()
        }

        @JvmStatic
        fun create(port: Int, host: String, deviceId: String, isSecure: Boolean): WebSocketManager {
            val scheme = if (isSecure) "wss" else "ws"
            return WebSocketManager("$scheme://$host:$port/ws", deviceId)
        }
    }
}

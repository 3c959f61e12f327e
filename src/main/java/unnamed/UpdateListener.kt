package unnamed

import com.elradex.player.MainActivity

/**
 * Where the self-update's progress goes: to the server as an "update_status" event over the
 * activity's WebSocket. Nothing is sent while there is no socket.
 */
class UpdateListener(val activity: MainActivity) {
    fun onUpdateStatus(payload: Map<String, Any?>) {
        activity.webSocketManager?.send("update_status", null, payload)
    }
}

package unnamed

import com.elradex.player.MainActivity

/** Hands the socket's commands to the activity's [CommandHandler]. */
class CommandListener(private val activity: MainActivity) : WebSocketManager.Handler {
    override fun handle(command: String, requestId: String, args: Map<String, Any?>) {
        activity.remoteCommandHandler.dispatchCommand(requestId, command, args)
    }
}

package unnamed

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import com.elradex.player.MainActivity

/**
 * On the UI thread, by [kind]: 0 opens this app's "Install unknown apps" settings page, any other
 * value restarts the app's task with a fresh activity.
 */
class RestartRunnable(
    private val handler: CommandHandler,
    private val kind: Byte,
) : Runnable {
    override fun run() {
        val activity = handler.host.activity
        if (kind.toInt() == 0) {
            activity.startActivity(
                Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:${activity.packageName}"))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
            )
            return
        }
        val intent =
            activity.packageManager.getLaunchIntentForPackage(activity.packageName)
                ?: Intent(activity, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        activity.startActivity(intent)
        activity.finish()
    }
}

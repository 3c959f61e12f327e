package unnamed

import android.os.Build
import android.provider.Settings
import android.util.Log

/** sync_time: device owner only. */
object TimeSyncCommands {
    /**
     * With "timeMs" (epoch milliseconds) the clock is set to it, automatic time being switched off
     * first since setTime fails while it is on. Without it automatic (network) time is switched
     * back on.
     */
    @JvmStatic
    fun syncTime(host: AppComponent, id: String, command: String, payload: Map<*, *>) {
        val manager = host.devicePolicyManager
        val admin = host.adminComponent
        if (!manager.isDeviceOwnerApp(host.context.packageName)) {
            return ResultReporter.report(host, id, command, "error", "not_owner")
        }
        val timeMs =
            when (val value = payload["timeMs"]) {
                is Number -> value.toLong()
                is String -> value.trim().toLongOrNull()
                else -> null
            }
        try {
            setAutoTime(host, timeMs == null)
            if (timeMs == null) {
                Log.i("PFP-SysCmd", "sync_time: automatic time on")
                return ResultReporter.report(host, id, command, "ok", resultMap = mapOf("autoTime" to true))
            }
            if (!manager.setTime(admin, timeMs)) {
                return ResultReporter.report(host, id, command, "error", "set_time_failed")
            }
            Log.i("PFP-SysCmd", "sync_time: clock set to $timeMs")
            ResultReporter.report(host, id, command, "ok", resultMap = mapOf("autoTime" to false, "timeMs" to timeMs))
        } catch (e: Exception) {
            ResultReporter.report(host, id, command, "error", e.message ?: e.javaClass.simpleName)
        }
    }

    // setAutoTimeEnabled exists from API 30; older releases write the auto_time global setting.
    private fun setAutoTime(host: AppComponent, enabled: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            host.devicePolicyManager.setAutoTimeEnabled(host.adminComponent, enabled)
        } else {
            host.devicePolicyManager.setGlobalSetting(host.adminComponent, Settings.Global.AUTO_TIME, if (enabled) "1" else "0")
        }
    }
}

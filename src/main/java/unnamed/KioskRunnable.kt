package unnamed

import android.app.admin.DevicePolicyManager
import android.content.Context
import android.os.Build
import android.util.Log

/**
 * Two device-owner commands on the UI thread. Built with the handler first it is factory_reset
 * ([flag] = wipe external storage too, already answered with ok/scheduled); built with the flag
 * first it is set_kiosk ([flag] = kiosk on).
 */
class KioskRunnable private constructor(
    private val handler: CommandHandler,
    private val flag: Boolean,
    private val id: String,
    private val command: String,
    private val factoryReset: Boolean,
) : Runnable {
    constructor(handler: CommandHandler, wipeExternalStorage: Boolean, id: String, command: String) :
        this(handler, wipeExternalStorage, id, command, true)

    constructor(enabled: Boolean, handler: CommandHandler, id: String, command: String) :
        this(handler, enabled, id, command, false)

    override fun run() {
        try {
            if (factoryReset) wipe() else setKiosk()
        } catch (e: Exception) {
            Log.e("PFP-Kiosk", "$command failed", e)
            CommandHandler.sendCommandResultWithDefaults(handler, id, command, "error", e.message ?: e.javaClass.simpleName, null, 48)
        }
    }

    private fun wipe() {
        val host = handler.host
        val manager = host.devicePolicyManager
        if (!manager.isDeviceOwnerApp(host.context.packageName)) {
            CommandHandler.sendCommandResultWithDefaults(handler, id, command, "error", "not_owner", null, 48)
            return
        }
        Log.w("PFP-Kiosk", "Factory reset (wipeExternalStorage=$flag)")
        val flags = if (flag) DevicePolicyManager.WIPE_EXTERNAL_STORAGE else 0
        // From API 34 a device owner wipes the whole device with wipeDevice.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            manager.wipeDevice(flags)
        } else {
            manager.wipeData(flags)
        }
    }

    private fun setKiosk() {
        val host = handler.host
        val activity = host.activity
        activity.getSharedPreferences("ElraDexPlayerPrefs", Context.MODE_PRIVATE)
            .edit()
            .putBoolean("cms_kiosk_enabled", flag)
            .apply()
        // The lock-task allowlist holds only this package with kiosk on and is empty with it off;
        // lock task is stopped before the allowlist is emptied.
        if (flag) {
            host.devicePolicyManager.setLockTaskPackages(host.adminComponent, arrayOf(activity.packageName))
            activity.startLockTask()
        } else {
            activity.stopLockTask()
            host.devicePolicyManager.setLockTaskPackages(host.adminComponent, arrayOf())
        }
        Log.i("PFP-Kiosk", "Kiosk ${if (flag) "on" else "off"} (remote)")
        CommandHandler.sendCommandResultWithDefaults(handler, id, command, "ok", null, mapOf("enabled" to flag), 40)
    }
}

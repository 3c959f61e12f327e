package unnamed

import android.os.UserManager
import android.util.Log

/** Screenshot, Bluetooth and rotation commands. */
object SettingsCommands {
    private const val TAG = "PFP-SysCmd"

    private fun isOwner(host: AppComponent): Boolean =
        try {
            host.devicePolicyManager.isDeviceOwnerApp(host.context.packageName)
        } catch (e: Exception) {
            false
        }

    /**
     * The app's own flag is already saved by [CommandHandler.setScreenshotsDisabled]; as device
     * owner the screen-capture policy is set for the whole device as well.
     */
    @JvmStatic
    fun disableScreenshots(host: AppComponent, id: String, command: String, disabled: Boolean) {
        val owner = isOwner(host)
        try {
            if (owner) {
                host.devicePolicyManager.setScreenCaptureDisabled(host.adminComponent, disabled)
            }
            Log.i(TAG, "screenshotsDisabled=$disabled (devicePolicy=$owner)")
            ResultReporter.report(
                host,
                id,
                command,
                "ok",
                resultMap = mapOf("screenshotsDisabled" to disabled, "devicePolicy" to owner),
            )
        } catch (e: Exception) {
            ResultReporter.report(host, id, command, "error", e.message ?: e.javaClass.simpleName)
        }
    }

    /** Device owner only: the no-Bluetooth user restriction switches Bluetooth off and keeps it off. */
    @JvmStatic
    fun disableBluetooth(host: AppComponent, id: String, command: String, disabled: Boolean) {
        if (!isOwner(host)) {
            return ResultReporter.report(host, id, command, "error", "not_owner")
        }
        try {
            if (disabled) {
                host.devicePolicyManager.addUserRestriction(host.adminComponent, UserManager.DISALLOW_BLUETOOTH)
            } else {
                host.devicePolicyManager.clearUserRestriction(host.adminComponent, UserManager.DISALLOW_BLUETOOTH)
            }
            Log.i(TAG, "bluetooth disabled=$disabled")
            ResultReporter.report(host, id, command, "ok", resultMap = mapOf("bluetoothEnabled" to !disabled))
        } catch (e: Exception) {
            ResultReporter.report(host, id, command, "error", e.message ?: e.javaClass.simpleName)
        }
    }

    /**
     * Turns the content by "rotation" (or "degrees"): a multiple of 90, as a number or a numeric
     * string, normalised into 0..270. Applied on the UI thread, which also answers.
     */
    @JvmStatic
    fun setRotation(host: AppComponent, id: String, command: String, payload: Map<*, *>) {
        val value = payload["rotation"] ?: payload["degrees"]
        val degrees =
            when (value) {
                is Number -> value.toInt()
                is String -> value.trim().toIntOrNull()
                else -> null
            }
        if (degrees == null || degrees % 90 != 0) {
            return ResultReporter.report(host, id, command, "error", "invalid_rotation")
        }
        val normalized = (degrees % 360 + 360) % 360
        host.activity.runOnUiThread {
            try {
                host.activity.applyRotation(normalized)
                ResultReporter.report(host, id, command, "ok", resultMap = mapOf("rotation" to normalized))
            } catch (e: Exception) {
                ResultReporter.report(host, id, command, "error", e.message ?: e.javaClass.simpleName)
            }
        }
    }
}

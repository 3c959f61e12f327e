/*
 * Handlers that read their parameters from the payload map and answer through ResultReporter with
 * "ok" or "error". The three owner-only handlers check in the same order: a missing or blank
 * packageName is rejected first, then device ownership, and only then is the DevicePolicyManager
 * or PackageInstaller called. Any exception from that call is reported as an error carrying its
 * message or, failing that, its class name. The package list skips the owner check and builds one
 * map per package.
 */
package unnamed

import android.app.PendingIntent
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.os.Build
import android.util.Log

/**
 * Package management commands. All but list_installed_packages need device owner and answer
 * not_owner otherwise; each names its package in the "packageName" parameter.
 */
object PackageCommands {
    private const val TAG = "PFP-AppCmd"

    private const val ACTION_UNINSTALL_RESULT = "com.elradex.player.UNINSTALL_RESULT"

    /**
     * Null, non-string or blank values give null, which the callers answer with
     * missing_packageName; " a.b " becomes "a.b".
     */
    private fun packageNameOf(payload: Map<*, *>): String? = (payload["packageName"] as? String)?.trim()?.takeIf { it.isNotEmpty() }

    /**
     * Any failure while asking counts as not owner, so the handlers answer not_owner rather than
     * throw.
     */
    private fun isOwner(host: AppComponent): Boolean =
        try {
            host.devicePolicyManager.isDeviceOwnerApp(host.context.packageName)
        } catch (e: Exception) {
            false
        }

    /** Uninstalls without asking the user; the system finishes it after the answer is sent. */
    @JvmStatic
    fun uninstallPackageSilently(host: AppComponent, id: String, command: String, payload: Map<*, *>) {
        val packageName = packageNameOf(payload) ?: return ResultReporter.report(host, id, command, "error", "missing_packageName")
        if (!isOwner(host)) {
            return ResultReporter.report(host, id, command, "error", "not_owner")
        }
        try {
            val context = host.context
            // The request code is the name's hash, so requests for different names get distinct
            // PendingIntents unless the hashes collide. setPackage keeps the result broadcast
            // inside this app.
            val sender =
                PendingIntent.getBroadcast(
                    context,
                    packageName.hashCode(),
                    Intent(ACTION_UNINSTALL_RESULT).setPackage(context.packageName),
                    PendingIntent.FLAG_IMMUTABLE,
                ).intentSender
            context.packageManager.packageInstaller.uninstall(packageName, sender)
            Log.i(TAG, "uninstall($packageName) requested")
            // requested true says only that the uninstall was handed to the installer; its outcome
            // comes later as the UNINSTALL_RESULT broadcast.
            ResultReporter.report(host, id, command, "ok", resultMap = mapOf("packageName" to packageName, "requested" to true))
        } catch (e: Exception) {
            ResultReporter.report(host, id, command, "error", e.message ?: e.javaClass.simpleName)
        }
    }

    /** Clears the package's data; [ClearUserDataCallback] answers once the system is done. */
    @JvmStatic
    fun clearAppUserData(host: AppComponent, id: String, command: String, payload: Map<*, *>) {
        val packageName = packageNameOf(payload) ?: return ResultReporter.report(host, id, command, "error", "missing_packageName")
        if (!isOwner(host)) {
            return ResultReporter.report(host, id, command, "error", "not_owner")
        }
        try {
            // Nothing is reported here on success; the callback is run on the context's main
            // executor.
            host.devicePolicyManager.clearApplicationUserData(
                host.adminComponent,
                packageName,
                host.context.mainExecutor,
                ClearUserDataCallback(host, id, command),
            )
        } catch (e: Exception) {
            ResultReporter.report(host, id, command, "error", e.message ?: e.javaClass.simpleName)
        }
    }

    /** disable_package hides the package ([enabled] false), enable_package shows it again. */
    @JvmStatic
    fun setAppHidden(host: AppComponent, id: String, command: String, payload: Map<*, *>, enabled: Boolean) {
        val packageName = packageNameOf(payload) ?: return ResultReporter.report(host, id, command, "error", "missing_packageName")
        if (!isOwner(host)) {
            return ResultReporter.report(host, id, command, "error", "not_owner")
        }
        try {
            // The flag is inverted: enabled false asks to hide the package. A false return is
            // answered as set_hidden_failed, still with packageName and enabled in the result.
            val changed = host.devicePolicyManager.setApplicationHidden(host.adminComponent, packageName, !enabled)
            Log.i(TAG, "setApplicationHidden($packageName, ${!enabled}) = $changed")
            ResultReporter.report(
                host,
                id,
                command,
                if (changed) "ok" else "error",
                if (changed) null else "set_hidden_failed",
                mapOf("packageName" to packageName, "enabled" to enabled),
            )
        } catch (e: Exception) {
            ResultReporter.report(host, id, command, "error", e.message ?: e.javaClass.simpleName)
        }
    }

    /** Installed packages sorted by name; system packages only with "includeSystem" true. */
    @JvmStatic
    fun listInstalledApps(host: AppComponent, id: String, command: String, payload: Map<*, *>) {
        // Only a real Boolean counts; the string "true" or a missing key gives false.
        val includeSystem = payload["includeSystem"] as? Boolean ?: false
        try {
            val packages =
                host.context.packageManager.getInstalledPackages(0)
                    .filter { info ->
                        val flags = info.applicationInfo?.flags ?: 0
                        // The infix and binds tighter than ==, so this tests the system bit. Flags
                        // 0x81 with FLAG_SYSTEM 0x1 leave 1, so that package is kept only with
                        // includeSystem. A package without applicationInfo has flags 0 and is
                        // always listed.
                        includeSystem || flags and ApplicationInfo.FLAG_SYSTEM == 0
                    }.sortedBy { it.packageName }
                    .map { info ->
                        val flags = info.applicationInfo?.flags ?: 0
                        // versionCode is a Long either way: the long code from API 28 on, the
                        // widened int before it. enabled is false when applicationInfo is missing.
                        mapOf(
                            "packageName" to info.packageName,
                            "versionName" to info.versionName,
                            "versionCode" to if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) info.longVersionCode else info.versionCode.toLong(),
                            "system" to (flags and ApplicationInfo.FLAG_SYSTEM != 0),
                            "enabled" to (info.applicationInfo?.enabled ?: false),
                        )
                    }
            ResultReporter.report(host, id, command, "ok", resultMap = mapOf("count" to packages.size, "packages" to packages))
        } catch (e: Exception) {
            ResultReporter.report(host, id, command, "error", e.message ?: e.javaClass.simpleName)
        }
    }
}

/*
 * Downloads an update APK into the app's cache directory, checks its SHA-256 against the expected
 * digest, and hands the verified file to the ApkUpdater for installation. A process-wide flag on
 * ApkUpdater lets only one install run at a time. Each outcome is both sent to the progress
 * reporter and returned as an InstallResult. The cached file is deleted and the flag is cleared on
 * every path that took the flag.
 */
package unnamed

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

class ApkUpdateTask(
    private val expectedSha256: String,
    private val updater: ApkUpdater,
    private val version: String?,
    private val url: String,
    private val userPromptAllowed: Boolean,
) { suspend fun install(): InstallResult {
        // A hex SHA-256 digest is 64 characters long, and this check runs before the busy flag is
        // taken, so a rejected digest never leaves the flag set.
        if (expectedSha256.length != 64) {
            return InstallFailure("bad_checksum", "expectedSha256 must be 64 hex chars")
        }
        val reporter = ProgressReporter(updater.listener, version)

        // Reject concurrent installs.
        if (!ApkUpdater.updateInProgress.compareAndSet(false, true)) {
            Log.w("PFP-Updater", "Install already in progress — refusing a second one")
            reporter.report("install_busy", "another install is already running")
            return InstallFailure("install_busy", "another install is already running")
        }
        Log.i("PFP-Updater", "Starting APK update: version=$version url=$url userPromptAllowed=$userPromptAllowed")
        // The nanoTime suffix gives each run its own file name in the cache directory.
        val file = File(updater.activity.cacheDir, "lumora-update-${System.nanoTime()}.apk")
        try {
            reporter.start(0)
            return when (val result = ApkUpdater.download(url, file, ProgressListener(reporter, 1))) {
                is DownloadFailed -> {
                    Log.e("PFP-Updater", "Download failed: ${result.message}")
                    reporter.report(result.code, result.message)
                    InstallFailure("download_failed", result.message)
                }
                is DownloadSucceeded -> {
                    // Integrity check before install.
                    val actual = result.sha256
                    reporter.reportStage("verifying", emptyMap())
                    // The comparison ignores case, so an upper-case expected digest matches a
                    // lower-case computed one.
                    if (!actual.equals(expectedSha256, ignoreCase = true)) {
                        Log.e(
                            "PFP-Updater",
                            "Checksum mismatch: expected=$expectedSha256 actual=$actual",
                        )
                        reporter.report(
                            "checksum_mismatch",
                            "APK checksum did not match the library record",
                        )
                        return InstallFailure(
                            "checksum_mismatch",
                            "expected=$expectedSha256 actual=$actual",
                        )
                    }
                    Log.i("PFP-Updater", "APK SHA-256 verified (${file.length()} bytes)")
                    // Read the package's own identity from the verified APK.
                    val pkg = updater.readPackageInfo(file)
                    // An explicit version wins; otherwise the APK's versionName is used, then its
                    // versionCode. For example, with no versionName and a versionCode of 57, the
                    // label becomes "57".
                    if (reporter.versionLabel == null) {
                        reporter.versionLabel = pkg?.versionName ?: pkg?.versionCode?.toString()
                    }
                    // The finally block deletes the file once this call returns, so the installer
                    // must be done reading it by then.
                    updater.install(file, userPromptAllowed, reporter, pkg)
                }
            }
        } finally {
            // Best-effort cleanup of the cached APK.
            if (file.exists()) {
                // Delete errors are swallowed so that cleanup cannot replace the result being
                // returned.
                try {
                    file.delete()
                } catch (e: Exception) {
                }
            }
            // This is only reached after compareAndSet succeeded, because the busy return happens
            // before the try block, and it also runs when an exception is thrown.
            ApkUpdater.updateInProgress.set(false)
        }
    }

    /** [install] on the IO dispatcher, since the download and the installer session block. */
    suspend fun installOnIo(): InstallResult = withContext(Dispatchers.IO) { install() }

    /** [install]'s result as the outcome a CMS install command reports. */
    suspend fun outcome(): ApkInstallOutcome =
        when (val result = install()) {
            is InstallSuccess -> ApkInstallOutcome.Success
            is InstallFailure -> ApkInstallOutcome.Failure(result.code, result.message)
        }
}

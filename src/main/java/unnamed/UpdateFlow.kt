/*
 * Collects and downloads a playlist's URLs, and installs an APK while reporting the result. For
 * each page, the page URL, the "url" entry inside an app page's URL-encoded config and every asset
 * URL are made absolute, and only those found in activeUrls are downloaded, one after another on
 * the IO dispatcher. The install path runs the updater on IO, clears the activity's OTA guard when
 * this app itself was installed, and sends an ok or error result through the handler. The
 * handler's install-in-progress flag is reset in every case.
 */
package unnamed

import android.util.Log
import com.elradex.player.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.URLDecoder

/**
 * URL-download prefetch for a playlist's pages and the APK-install flow
 * ([runInstall]) that reports its result through a [CommandHandler].
 */
class UpdateFlow {

    suspend fun prefetchUrls(
        playlist: Playlist,
        activity: MainActivity,
        activeUrls: Set<String>,
    ) {
        playlist.items.forEach { page ->
            // 1. The page's own URL
            val mainUrl = page.url
            // A set, so a URL shared by the page, its config and its assets is downloaded once for
            // that page.
            val urlsToDownload = mutableSetOf<String>()
            
            val fullMainUrl = if (mainUrl.startsWith("http")) mainUrl else "https://api.player-service.example$mainUrl"
            urlsToDownload.add(fullMainUrl)

            // 2. If it's an .app with a config, add the "url" entry of that config
            if (page.type.endsWith("app") && mainUrl.contains("config=")) {
                try {
                    // Takes everything after the first "config=", so any later query parameters
                    // are decoded along with the JSON; a parse failure is swallowed below.
                    val encodedJson = mainUrl.substringAfter("config=", mainUrl)
                    val configJson = URLDecoder.decode(encodedJson, "UTF-8")
                    val config = activity.jsonParser.fromJson(
                        configJson,
                        Map::class.java,
                    ) as Map<String, Any>
                    
                    config["url"]?.let { targetUrl ->
                        val targetUrlStr = targetUrl as String
                        val fullTargetUrl = if (targetUrlStr.startsWith("http")) targetUrlStr else "https://api.player-service.example$targetUrlStr"
                        urlsToDownload.add(fullTargetUrl)
                    }
                } catch (e: Exception) {
                    // Ignore malformed configs
                }
            }

            // The page's asset URLs
            page.assets?.forEach { assetUrl ->
                    val fullAssetUrl = if (assetUrl.startsWith("http")) assetUrl else "https://api.player-service.example$assetUrl"
                    urlsToDownload.add(fullAssetUrl)
            }

            // 3. Only download active URLs
            for (url in urlsToDownload) {
                if (url !in activeUrls) {
                    continue
                }
                val downloadManager = activity.downloadManager
                val request = DownloadRequest(url, 4)
                // withContext suspends until each download returns, so a page's downloads run one
                // at a time.
                withContext(Dispatchers.IO) { downloadManager.download(request) }
            }
        }
    }

    /**
     * Installs the APK on the IO dispatcher, reports the result through
     * [handler] and always clears its install-in-progress flag.
     */
    suspend fun runInstall(
        handler: CommandHandler,
        apkUrl: String,
        sha256: String,
        version: String?,
        payload: Map<String, Any>,
        id: String,
        command: String,
    ) {
        try {
            val appUpdater = handler.host.activity.appUpdater
            val outcome = withContext(Dispatchers.IO) {
                appUpdater.downloadAndInstall(sha256, version, apkUrl, true)
            }
            when (outcome) {
                ApkInstallOutcome.Success -> {
                    // A successful install of this app clears the OTA guard;
                    // skipped when another package was installed.
                    val pkg = (payload["packageName"] as? String)?.trim()
                    // A missing or non-string packageName counts as this app; a blank one trims to
                    // "" and leaves the guard untouched.
                    if (pkg == null || pkg == handler.host.activity.packageName) {
                        handler.host.activity.saveOtaAttempt(-1)
                        handler.host.activity.installFailureCount = 0
                        handler.host.activity.installBackoffUntilMs = 0L
                        Log.i("MainActivity", "⬆️ [OTA] guard cleared by a manual install — auto-update may retry this build")
                    }
                    handler.sendCommandResult(
                        id = id,
                        command = command,
                        status = "ok",
                        payload = mapOf("installed" to true, "version" to version),
                    )
                }
                is ApkInstallOutcome.Failure ->
                    handler.sendCommandResult(
                        id = id,
                        command = command,
                        status = "error",
                        error = "${outcome.step}: ${outcome.detail ?: ""}",
                    )
            }
        } finally {
            // Runs even when the install throws or the coroutine is cancelled; in those cases no
            // result is sent and the exception reaches the caller.
            handler.installInProgress.set(false)
        }
    }
}

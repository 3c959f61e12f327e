/*
 * Runs a full-screen signage player that registers the device over a WebSocket, runs a heartbeat
 * loop, and plays a playlist of video, image and web-app items in one container with freeze-frame
 * transitions between them. A new playlist enters through startPlaylistUpdate, which raises the
 * update guard and hands caching to a background task. downloadFiles drives the download manager
 * until every URL settles, and finalizeUpdate then swaps the stored playlist in through
 * playPlaylist. Playback moves through playCurrentItem and advanceToNext, which wrap the index,
 * persist it and report each item. onCreate must run first: it builds every manager and view the
 * other methods rely on, and onDestroy tears them down.
 */
package com.elradex.player

import android.Manifest
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.PixelCopy
import android.view.TextureView
import android.view.View
import android.view.WindowManager
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView

import com.bumptech.glide.Glide
import com.elradex.player.admin.DeviceAdminReceiver
import com.elradex.player.player.WatchdogService
import com.elradex.player.player.WatchdogWorker

import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.transformWhile
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import java.io.File
import java.net.URI
import java.net.URLDecoder
import java.security.SecureRandom
import java.util.Collections
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.max
import kotlin.math.min

import unnamed.ActivityMessageForwarder
import unnamed.ApkUpdater
import unnamed.AppComponent
import unnamed.AppWebViewManager
import unnamed.CommandHandler
import unnamed.CommandListener
import unnamed.ConnectivityMonitor
import unnamed.DevicePolicyHelper
import unnamed.DeviceReporter
import unnamed.DeviceStatus
import unnamed.DispatchTask
import unnamed.DisplayController
import unnamed.DownloadManager
import unnamed.DownloadProgressCollector
import unnamed.DownloadRequest
import unnamed.DownloadRowViews
import unnamed.DownloadState
import unnamed.ExitButtonListener
import unnamed.HashUtil
import unnamed.ImageLoadListener
import unnamed.InstallFailure
import unnamed.InstallSuccess
import unnamed.ItemDurations
import unnamed.JsonCodec
import unnamed.KioskManager
import unnamed.MainNetworkCallback
import unnamed.MediaTypeLabels
import unnamed.NetworkMonitor
import unnamed.PairingCoroutine
import unnamed.PlaybackListener
import unnamed.PlaybackLogger
import unnamed.PlayerManager
import unnamed.Playlist
import unnamed.PlaylistItem
import unnamed.PlaylistStore
import unnamed.ProgressReporter
import unnamed.retryMissingDownloads
import unnamed.RefreshCacheTask
import unnamed.RootTouchListener
import unnamed.SentinelMigrationTask
import unnamed.SnapshotSource
import unnamed.StatusSnapshot
import unnamed.StorageManager
import unnamed.TransitionController
import unnamed.Update
import unnamed.UpdateDecision
import unnamed.UpdateListener
import unnamed.UpdateMarker
import unnamed.Watchdog
import unnamed.WebSocketManager
import unnamed.runHeartbeat

/**
 * Collaborators are constructed with this activity as an argument, so they can reach its public
 * fields. Every lateinit field below is assigned in onCreate, so none may be read before onCreate
 * has run.
 */
class MainActivity : AppCompatActivity() {

    val downloadProgress = ConcurrentHashMap<String, Int>()

    val downloadRetryCounts = ConcurrentHashMap<String, Int>()

    /**
     * Synchronized and insertion-ordered, so source names come out of playbackSnapshot in the
     * order the URLs were added. clearCachedMedia empties it.
     */
    val sourceUrls: MutableSet<String> = Collections.synchronizedSet(LinkedHashSet<String>())

    /**
     * Failure counts keyed by absolute URL, with relative item URLs prefixed by the service base
     * address. allItemsCached treats an uncached URL whose count has reached maxDownloadRetries as
     * settled, so that item no longer blocks the playlist.
     */
    val retryCounts = ConcurrentHashMap<String, Int>()

    /**
     * The retry limit used by allItemsCached, and also exposed as cacheRetryLimit.
     */
    val maxDownloadRetries = 3

    val mediaTypeLabels = MediaTypeLabels()

    @JvmField
    val transitionController = TransitionController()

    val updateListener = UpdateListener(this)

    val jsonParser = JsonCodec()

    @JvmField
    val mainHandler = Handler(Looper.getMainLooper())

    // Background thread that receives PixelCopy results
    val pixelCopyThread by lazy { HandlerThread("PixelCopy").apply { start() } }

    /**
     * captureFrame blocks the main thread on a latch while PixelCopy runs, so the copy result must
     * arrive on this separate looper. A callback posted to the main looper could not run until the
     * wait had already timed out.
     */
    val pixelCopyHandler by lazy { Handler(pixelCopyThread.looper) }

    @JvmField
    var playlistItems: List<PlaylistItem> = emptyList()

    /**
     * startTransition lowercases this name, and only "fade" and "slide" animate. The default
     * "Cut", like any unknown name, hides the snapshot at once. playPlaylist replaces the value
     * when a playlist names a transition.
     */
    var transitionName = "Cut"

    /**
     * Animation length in milliseconds, used by both the fade and the slide.
     */
    var transitionDuration = 600L

    val downloadItemRows = HashMap<String, View>()

    val playbackStarted = AtomicBoolean(false)

    val exitButtonHandler = Handler(Looper.getMainLooper())

    /**
     * Posted by showExitButton, so the button hides 10 s after the last input.
     */
    val hideExitButtonRunnable = Runnable { exitButton.visibility = View.GONE }

    /**
     * Advances with completed = true. Because it is a single fixed instance, a handler can remove
     * it by identity.
     */
    val advanceRunnable = Runnable { advanceToNext(true) }

    /**
     * Set by startPlaylistUpdate and cleared by finishPlaylistDownload, scheduleUpdateCheck or
     * resetStuckUpdate. While it is set, isUpdateBusy holds off OTA installs, syncPlaybackState
     * and refreshPlaylistUi.
     */
    val updateInProgress = AtomicBoolean(false)

    @JvmField
    val nowPlayingDelayMs = 10000

    val contextHolder = AppComponent(this)

    /**
     * installUpdate takes this guard with compareAndSet, so two overlapping calls cannot both
     * start an install. Its finally block releases it.
     */
    val installInProgress = AtomicBoolean(false)

    /**
     * Set while a clear-cache command runs, so a second one is not started.
     */
    @JvmField
    val clearingCache = AtomicBoolean(false)

    /**
     * The rows of the download list, by item name.
     */
    @JvmField
    val downloadRows = ConcurrentHashMap<String, DownloadRowViews>()

    /**
     * The URLs of each item that were not cached when the download started, by item name.
     */
    val uncachedUrlsByItem = ConcurrentHashMap<String, Set<String>>()

    val cacheRetryLimit: Int
        get() = maxDownloadRetries

    val deviceReporter = DeviceReporter(this)

    val autoLogCapture = SnapshotSource(this)

    /**
     * Lists the storage directory on every read. A null listing, from a missing directory or an
     * I/O error, gives an empty list. Subdirectories, sentinel files and excluded files are left
     * out.
     */
    val cachedFiles: List<File>
        get() = storageManager.directory.listFiles()?.filter { it.isFile && !StorageManager.isSentinel(it) && !StorageManager.isExcluded(it) } ?: emptyList()

    lateinit var deviceId: String

    lateinit var storageManager: StorageManager

    lateinit var downloadManager: DownloadManager

    lateinit var networkManager: NetworkMonitor

    lateinit var persistenceManager: PlaylistStore

    lateinit var connectivityManager: ConnectivityManager

    /** Registered in onCreate to follow network gains and losses, unregistered in onDestroy. */
    private val mainNetworkCallback = MainNetworkCallback(this)

    lateinit var connectivityMonitor: ConnectivityMonitor

    lateinit var kioskController: KioskManager

    lateinit var devicePolicyHelper: DevicePolicyHelper

    lateinit var appUpdater: ApkUpdater

    lateinit var displayController: DisplayController

    lateinit var remoteCommandHandler: CommandHandler

    lateinit var playerManager: PlayerManager

    lateinit var prefs: SharedPreferences

    @JvmField
    var currentPlaylist: Playlist? = null

    /**
     * startPlaylistUpdate writes it, startPlaylistDownload compares a new playlist against it, and
     * finalizeUpdate takes it and sets it back to null.
     */
    @Volatile
    var pendingPlaylist: Playlist? = null

    @JvmField
    var currentIndex: Int = 0

    /**
     * The effective angle in degrees, from 0 to 359: baseRotation plus requestedRotation,
     * normalized by applyRotation. showTransitionSnapshot also turns the freeze-frame by this
     * angle.
     */
    @JvmField
    var rotationDegrees: Int = 0

    /**
     * 90 when the playlist orientation differs from the device's current orientation, otherwise 0.
     * setOrientationMode and onConfigurationChanged set it.
     */
    var baseRotation: Int = 0

    /**
     * The angle last requested through applyRotation. It is re-applied on top of a new
     * baseRotation.
     */
    var requestedRotation: Int = 0

    /**
     * The lowercased playlist orientation. Only "portrait" and "landscape" change baseRotation.
     */
    var orientationMode: String? = null
        private set

    /**
     * Restored from preferences under "heartbeatFailures" in onCreate.
     */
    var heartbeatFailures: Int = 0

    /**
     * Holds "index-url" of the last item sent as now_playing. advanceToNext sets it to an empty
     * string, so the next item is always reported, even when a one-item playlist repeats the same
     * key.
     */
    var lastReportedItemKey: String? = null

    @JvmField
    var nowPlayingActive: Boolean = false

    /**
     * Measured on SystemClock.elapsedRealtime, the clock installUpdate compares against, so
     * wall-clock changes neither shorten nor extend the back-off.
     */
    @Volatile
    var installBackoffUntilMs: Long = 0L

    /**
     * Counts failed installs in this process. It sets the length of the exponential back-off in
     * installUpdate.
     */
    @Volatile
    var installFailureCount: Int = 0

    /**
     * The last decision installUpdate reached. A repeated decline is logged at verbose level
     * instead of info.
     */
    @Volatile
    var lastUpdateDecision: UpdateDecision? = null

    lateinit var rootLayout: FrameLayout

    lateinit var pairingView: View

    lateinit var loadingBar: ProgressBar
    lateinit var mainStatusText: TextView
    lateinit var instructionsText: TextView
    lateinit var exitButton: ImageView
    lateinit var playerContainer: FrameLayout
    lateinit var offlineIndicator: ImageView
    lateinit var transitionSnapshotView: ImageView

    lateinit var appPlayerView: WebView
    lateinit var appPlayerViewB: WebView
    /**
     * Null when the layout has no such overlay. AppWebViewManager receives it as is, null
     * included.
     */
    var appOfflineOverlay: View? = null
    var appOfflineOverlayB: View? = null

    lateinit var appWebViewManager: AppWebViewManager

    lateinit var downloadProgressView: LinearLayout
    lateinit var downloadMainStatusText: TextView
    lateinit var downloadOverallProgressBar: ProgressBar
    lateinit var downloadPercentageText: TextView
    lateinit var downloadItemsCountText: TextView
    lateinit var downloadItemsContainer: LinearLayout

    lateinit var playerView: PlayerView
    lateinit var imagePlayerView: ImageView
    @JvmField
    var exoPlayer: ExoPlayer? = null

    var pendingHideRunnable: Runnable? = null

    @JvmField
    var playerTimeoutTask: Runnable? = null

    val itemTimeoutRunnable: Runnable?
        get() = playerTimeoutTask

    @JvmField
    var nowPlayingRunnable: Runnable? = null

    /**
     * Taken from SystemClock.uptimeMillis as each item starts.
     */
    var lastItemStartMs: Long = 0L

    var lastHeartbeatAtMs: Long = 0L

    @Volatile
    var isMediaPlaying: Boolean = false

    /** Set by the pause command, cleared when an item starts or playback resumes. */
    @JvmField
    var playbackPaused: Boolean = false

    @JvmField
    @Volatile
    var isOnline: Boolean = false

    /**
     * Makes the overlay-permission prompt open at most once per activity instance.
     */
    var overlayPromptShown: Boolean = false

    @JvmField
    var pairingJob: Job? = null

    var timerJob: Job? = null

    var retryJob: Job? = null

    /**
     * The wall-clock time before which scheduleUpdateCheck keeps the waiting screen and delays the
     * next sync. cancelUpdateJobs resets it to 0.
     */
    @Volatile
    var cooldownUntilMs: Long = 0

    var offlineJob: Job? = null

    var appLoadJob: Job? = null

    var updateJob: Job? = null

    /**
     * isUpdateBusy checks it together with updateInProgress. finalizeUpdate and
     * finishPlaylistDownload clear it.
     */
    @JvmField
    @Volatile
    var contentSwapPending: Boolean = false

    /**
     * Set as the first step of onDestroy, so isUiActive turns false for callbacks that arrive
     * during teardown.
     */
    @Volatile
    var activityDestroyed: Boolean = false

    var playbackReporter: PlaybackLogger? = null

    @JvmField
    var webSocketManager: WebSocketManager? = null

    var retryCount: Int = 0

    var updateStartedAtMs: Long = 0

    /**
     * Baseline for the progress check begun in startPlaylistUpdate. It holds the download
     * manager's byte count, and lastProgressAtMs holds the elapsedRealtime at which that count
     * last grew.
     */
    @Volatile
    var lastDownloadedBytes: Long = 0L

    @Volatile
    var lastProgressAtMs: Long = 0L

    @Volatile
    var downloadPercent: Int = 0

    @Volatile
    var isDownloading: Boolean = false

    /**
     * Any key press reveals the exit button, whether or not the app is device owner. The event is
     * still passed on unchanged.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.action == KeyEvent.ACTION_DOWN) {
            showExitButton()
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * Recomputes baseRotation for the new orientation by the same rule as setOrientationMode, then
     * re-applies the requested angle. For example, a portrait playlist on a device turned to
     * landscape gets a base of 90. Exceptions are swallowed, so a rotation failure does not escape
     * this callback.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        try {
            val isPortrait = resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
            baseRotation =
                when (orientationMode) {
                    "portrait" -> if (!isPortrait) 90 else 0
                    "landscape" -> if (isPortrait) 90 else 0
                    else -> 0
                }

            applyRotation(requestedRotation)
        } catch (e: Exception) {
        }

        // The current app item is refreshed, posted so that it runs after this callback returns.
        mainHandler.post {
            refreshCurrentApp()
        }
    }

    /**
     * Builds everything in a fixed order: the WebSocket, then the views, then the managers that
     * need storage and the network, then the player, then connectivity monitoring and the
     * heartbeat, and last the permission prompts.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        setContentView(R.layout.activity_main)
        Log.i("MainActivity", "🚀 Signage Player Starting")

        // checkUpdateMarker reads this same preference file again.
        prefs = getSharedPreferences("ElraDexPlayerPrefs", MODE_PRIVATE)

        deviceId = PfpApp.INSTANCE.getStableDeviceId()

        heartbeatFailures = prefs.getInt("heartbeatFailures", 0)

        // Started before any item plays, so playCurrentItem and advanceToNext have a reporter to
        // call.
        playbackReporter = PlaybackLogger(deviceId, lifecycleScope).also { it.start() }

        try {
            val url = URI("https://api.player-service.example")
            val host = url.host ?: "192.168.1.151"
            val isSecure = url.scheme == "https"
            // When the URI carries no port, https falls back to 443 and anything else to 3000.
            val port = if (url.port > 0) url.port else if (isSecure) 443 else 3000

            webSocketManager = WebSocketManager.create(port, host, deviceId, isSecure).also { it.connect() }
            PfpApp.INSTANCE.webSocketManager = webSocketManager

            val payload =
                mapOf(
                    "deviceId" to deviceId,
                    "deviceInfo" to
                        mapOf(
                            "model" to "${Build.MANUFACTURER} ${Build.MODEL}",
                            "androidVersion" to (Build.VERSION.RELEASE ?: Build.VERSION.SDK_INT.toString()),
                        ),
                )

            // The payload is kept on the manager as well as sent now, so it stays available after
            // this call.
            webSocketManager?.let { ws ->
                ws.registrationPayload = payload
                ws.send("register", null, payload)
            }
        } catch (e: Exception) {
        }

        rootLayout = findViewById(R.id.root_layout)
        pairingView = findViewById(R.id.pairing_view)
        loadingBar = findViewById(R.id.loading_bar)
        mainStatusText = findViewById(R.id.main_status_text)
        instructionsText = findViewById(R.id.instructions_text)
        exitButton = findViewById(R.id.exit_button)
        playerContainer = findViewById(R.id.player_container)

        offlineIndicator = findViewById(R.id.offline_indicator)

        // Optional views are looked up first. When the layout lacks one, it is created in code and
        // added to playerContainer, which is why playerContainer must be resolved before these
        // lookups.
        transitionSnapshotView = try {
            findViewById<ImageView>(R.id.transition_snapshot_view)
        } catch (e: Exception) {
            null
        } ?: ImageView(this).apply {
            visibility = View.GONE

            scaleType = ImageView.ScaleType.FIT_CENTER

            layoutParams =
                FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT,
                )

            setBackgroundColor(Color.BLACK)

            playerContainer.addView(this)
        }

        playerView = findViewById(R.id.video_player_view)

        imagePlayerView = findViewById(R.id.image_player_view)

        appPlayerView = try {
            findViewById<WebView>(R.id.app_player_view)
        } catch (e: Exception) {
            null
        } ?: WebView(this).apply {
            visibility = View.GONE

            layoutParams =
                FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT,
                )

            setBackgroundColor(Color.BLACK)
            playerContainer.addView(this)
        }
        appOfflineOverlay = try {
            findViewById(R.id.app_offline_overlay)
        } catch (e: Exception) {
            null
        }

        appPlayerViewB =
            try {
                findViewById<WebView>(R.id.app_player_view_b)
            } catch (e: Exception) {
                null
            } ?: WebView(this).apply {
                visibility = View.GONE

                layoutParams =
                    FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT,
                    )

                setBackgroundColor(Color.BLACK)
                playerContainer.addView(this)
            }
        appOfflineOverlayB = try {
            findViewById(R.id.app_offline_overlay_b)
        } catch (e: Exception) {
            null
        }

        downloadProgressView = findViewById<LinearLayout>(R.id.download_progress_view)
        downloadMainStatusText = findViewById<TextView>(R.id.download_main_status_text)
        downloadOverallProgressBar = findViewById<ProgressBar>(R.id.download_overall_progress_bar)
        downloadPercentageText = findViewById<TextView>(R.id.download_progress_percentage_text)
        downloadItemsCountText = findViewById<TextView>(R.id.download_items_count_text)
        findViewById<TextView>(R.id.download_error_details_text)

        downloadItemsContainer = findViewById<LinearLayout>(R.id.download_items_container)

        exitButton.visibility = View.GONE

        exitButton.bringToFront()

        // Content is drawn edge to edge and the system bars are hidden. A swipe brings them back
        // only briefly.
        WindowCompat.setDecorFitsSystemWindows(window, false)

        val controller = WindowInsetsControllerCompat(window, rootLayout)

        controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE

        controller.hide(WindowInsetsCompat.Type.systemBars())

        exitButton.setOnClickListener(ExitButtonListener(this))

        rootLayout.setOnTouchListener(RootTouchListener(this))

        storageManager = StorageManager(this)

        // Cache files from before the ".done" markers get theirs, so they count as downloaded.
        lifecycleScope.launch(Dispatchers.IO) { SentinelMigrationTask(storageManager).run() }

        persistenceManager = PlaylistStore(prefs, jsonParser, storageManager, "https://api.player-service.example")

        networkManager = NetworkMonitor(this)

        downloadManager = DownloadManager(storageManager, networkManager)

        remoteCommandHandler = CommandHandler(contextHolder, storageManager, lifecycleScope)

        // The callback given to PlayerManager plays the current item.
        playerManager =
            PlayerManager(lifecycleScope) { playCurrentItem() }

        val adminComponent = ComponentName(this, DeviceAdminReceiver::class.java)

        kioskController = KioskManager(this, adminComponent)
        devicePolicyHelper = DevicePolicyHelper(this, adminComponent)
        appUpdater = ApkUpdater(this, updateListener)

        displayController = DisplayController(this, adminComponent)

        checkUpdateMarker()
        applyKioskPolicies(kioskController)

        // The manager queues commands that arrive before a handler exists. The queue is copied and
        // cleared inside its lock, so no command is delivered twice. Each command is then handled
        // outside the lock, and one that throws does not stop the rest.
        webSocketManager?.let { ws ->
            ws.commandHandler = CommandListener(this)

            val pending =
                synchronized(ws.pendingCommands) {
                    val commands = ws.pendingCommands.toList()
                    ws.pendingCommands.clear()
                    commands
                }

            if (pending.isNotEmpty()) {
                Log.i("WebSocketManager", "Delivering ${pending.size} queued command(s) after handler set")
                for (queued in pending) {
                    try {
                        ws.commandHandler?.handle(queued.command, queued.requestId, queued.args)
                    } catch (e: Exception) {
                        Log.e("WebSocketManager", "Handler error", e)
                    }
                }
            }
        }

        // Decoder fallback lets ExoPlayer try another decoder when the preferred one fails to
        // initialise.
        val renderersFactory = DefaultRenderersFactory(this).setEnableDecoderFallback(true)
        val player = ExoPlayer.Builder(this, renderersFactory).build()
        exoPlayer = player
        playerView.player = player

        exoPlayer?.addListener(PlaybackListener(this))

        exoPlayer?.addAnalyticsListener(ActivityMessageForwarder(this))

        appWebViewManager =
            AppWebViewManager(
                appPlayerView,
                appPlayerViewB,
                mainHandler,
                storageManager,
                appOfflineOverlay,
                appOfflineOverlayB,
            )

        connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        // These lambdas give the monitor read access to UI state and connectivity. They also let
        // it refresh the offline badge, preload the current playlist's assets again without
        // forcing, and run a forced, reported sync.
        connectivityMonitor =
            ConnectivityMonitor(
                this,
                connectivityManager,
                { isUiActive() },
                { hasInternetConnection() },
                { updateOfflineIndicator() },
                {
                    lifecycleScope.launch {
                        currentPlaylist?.let { preloadAssets(it, collectPrefetchUrls(it), false) }
                    }
                },
                { runSync(true, true) },
            )

        try {
            val request =
                NetworkRequest.Builder()
                    .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    .build()
            // A failure to register is ignored. isOnline is still seeded once from the current
            // network below.
            connectivityManager.registerNetworkCallback(request, mainNetworkCallback)
        } catch (e: Exception) {
        }

        isOnline = hasInternetConnection()

        updateOfflineIndicator()

        // The heartbeat and the connectivity monitor run on lifecycleScope, so they end with the
        // activity.
        lifecycleScope.launch { startRegistration() }

        lifecycleScope.launch { connectivityMonitor.start() }

        // Clears any snooze left from an earlier run, then starts the watchdog service and its
        // scheduled worker.
        Watchdog.clearSnooze(this)

        WatchdogService.start(this)

        WatchdogWorker.schedule(this)

        // Without device-owner rights the location permission has to be requested at run time. The
        // watchdog is snoozed while the dialog is open, and onRequestPermissionsResult clears the
        // snooze.
        if (!kioskController.isDeviceOwner()) {
            val missing = mutableListOf<String>()

            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                missing.add(Manifest.permission.ACCESS_FINE_LOCATION)
            }

            if (missing.isNotEmpty()) {
                Watchdog.snooze(this, Watchdog.PERMISSION_PROMPT_MS, "runtime permission dialog")

                ActivityCompat.requestPermissions(this, missing.toTypedArray(), 0)
            }
        }

        // The overlay settings screen opens at most once per instance. If it cannot be opened, the
        // snooze is cleared at once.
        if (!kioskController.isDeviceOwner() && !Settings.canDrawOverlays(this) && !overlayPromptShown) {
            overlayPromptShown = true
            Watchdog.snooze(this, Watchdog.PERMISSION_PROMPT_MS, "overlay permission prompt")

            try {
                val uri = Uri.parse("package:$packageName")
                startActivity(Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, uri))
                // On Android 11 and newer a toast adds a hint for the settings screen.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    Toast.makeText(this, getString(R.string.overlay_permission_hint), Toast.LENGTH_LONG).show()
                }
            } catch (e: Exception) {
                Log.e("MainActivity", "Could not open the 'Display over other apps' screen", e)
                Watchdog.clearSnooze(this)
            }
        }
    }

    /**
     * Order matters here. activityDestroyed is set first, so late callbacks see an inactive UI.
     * Queued main-thread work is dropped before the player is released. Downloads are cancelled
     * both at scope level and per connection before their maps are cleared.
     */
    override fun onDestroy() {
        super.onDestroy()
        activityDestroyed = true

        pairingJob?.cancel()
        pairingJob = null
        playbackReporter?.stop()

        // Removes every pending runnable on the main handler, including item advances and delayed
        // transitions.
        mainHandler.removeCallbacksAndMessages(null)

        exoPlayer?.release()

        downloadManager.scope.cancel()
        val activeDownloads = downloadManager.activeDownloads
        // Each active connection is flagged inactive and its request is cancelled by id.
        for (connection in activeDownloads.values) {
            connection.active.set(false)
            connection.client.cancel(connection.request.id)
        }
        activeDownloads.clear()
        downloadManager.queue.clear()
        Log.d("DownloadManager", "DownloadManager cleanup completed")

        networkManager.networkCallback?.let { networkManager.connectivityManager.unregisterNetworkCallback(it) }
        networkManager.scope.cancel()
        networkManager.networkCallback = null
        Log.d("NetworkManager", "Network monitoring stopped")
        try {
            connectivityManager.unregisterNetworkCallback(mainNetworkCallback)
        } catch (e: Exception) {
        }

        appWebViewManager.destroy()

        try {
            pixelCopyThread.quitSafely()
        } catch (e: Exception) {
        }
    }

    override fun onPause() {
        // The watchdog records a one-letter state: P on pause and R on resume.
        Watchdog.recordState(this, "P")
        super.onPause()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        Watchdog.clearSnooze(this)
    }

    override fun onResume() {
        super.onResume()
        Watchdog.recordState(this, "R")
    }

    /**
     * Touch input shows the exit button only when the app is not device owner. Key presses show it
     * in every case.
     */
    override fun onUserInteraction() {
        super.onUserInteraction()
        if (!kioskController.isDeviceOwner()) {
            showExitButton()
        }
    }

    /**
     * Each call restarts the 10-second hide timer: the pending hide is removed before a new one is
     * posted, so the button stays up for 10 s after the last input.
     */
    fun showExitButton() {
        exitButton.visibility = View.VISIBLE
        exitButton.bringToFront()
        exitButtonHandler.removeCallbacks(hideExitButtonRunnable)
        exitButtonHandler.postDelayed(hideExitButtonRunnable, 10_000L)
    }

    /**
     * Classifies the saved update marker. It is NONE when unset (-1) and INSTALLED when its code
     * is at most 37, the code this build logs as running. A higher code written less than 24 h ago
     * is KEEP, and anything else is EXPIRED. For example, a marker for code 38 written 2 h ago is
     * kept, while the same marker 25 h old, or one with a future timestamp, is expired.
     */
    private fun checkUpdateMarker() {
        try {
            val markerPrefs = getSharedPreferences("ElraDexPlayerPrefs", MODE_PRIVATE)
            val now = System.currentTimeMillis()
            val markerCode = markerPrefs.getLong("updateMarkerCode", -1L)
            val markerAt = markerPrefs.getLong("updateMarkerAt", 0L)
            val marker =
                when {
                    markerCode < 0L -> UpdateMarker.NONE
                    37L >= markerCode -> UpdateMarker.INSTALLED
                    else -> {
                        val age = now - markerAt
                        if (age >= 0L && age < 86_400_000L) UpdateMarker.KEEP else UpdateMarker.EXPIRED
                    }
                }

            // INSTALLED and EXPIRED markers are removed, so an installed update is reported only
            // once.
            if (marker == UpdateMarker.INSTALLED || marker == UpdateMarker.EXPIRED) {
                markerPrefs.edit()
                    .remove("updateMarkerCode")
                    .remove("updateMarkerAt")
                    .apply()
            }

            if (marker == UpdateMarker.INSTALLED) {
                Log.i("PFP-Updater", "Update landed: now running 1.1.26 (code 37)")

                ProgressReporter(updateListener, "1.1.26").report("installed", emptyMap())
            }
        } catch (e: Exception) {
            Log.w("PFP-Updater", "Could not evaluate the update marker: ${e.message}")
        }
    }

    /**
     * Does nothing unless the app is device owner. With kiosk mode on, the lock-task allowlist is
     * set to this package; with it off, lock task is stopped and the list is emptied. It then
     * grants location and, from Android 12, Bluetooth-connect permissions, and unhides any package
     * in blockedPackages. Each step has its own try, so one failure does not skip the others.
     */
    private fun applyKioskPolicies(controller: KioskManager) {
        val context = controller.context
        val admin = controller.adminComponent

        if (!controller.isDeviceOwner()) {
            Log.d("PFP-Kiosk", "applyBaselinePolicies: not device owner, skipping")
            return
        }

        try {
            val kioskOn = controller.isKioskEnabled()

            if (!kioskOn) {
                stopLockTask()
            }

            val packageName = context.packageName
            controller.policyManager().setLockTaskPackages(admin, if (kioskOn) arrayOf(packageName) else arrayOf())

            Log.i(
                "PFP-Kiosk",
                if (kioskOn) {
                    "Lock-task allowlist set to ${context.packageName} (Kiosk on)"
                } else {
                    "Lock-task allowlist cleared (Kiosk off)"
                },
            )
        } catch (e: Exception) {
            Log.w("PFP-Kiosk", "Lock-task allowlist not updated: ${e.message}")
        }

        val permissions =
            buildList {
                add(Manifest.permission.ACCESS_FINE_LOCATION)

                add(Manifest.permission.ACCESS_COARSE_LOCATION)

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    add(Manifest.permission.BLUETOOTH_CONNECT)
                }
            }

        // Only permissions not already granted are set, so repeated starts log nothing for the
        // others.
        for (permission in permissions) {
            try {
                if (controller.policyManager().getPermissionGrantState(admin, context.packageName, permission) !=
                    DevicePolicyManager.PERMISSION_GRANT_STATE_GRANTED
                ) {
                    controller
                        .policyManager()
                        .setPermissionGrantState(
                            admin,
                            context.packageName,
                            permission,
                            DevicePolicyManager.PERMISSION_GRANT_STATE_GRANTED,
                        )
                    Log.i("PFP-Kiosk", "Silently granted permission: $permission")
                }
            } catch (e: Exception) {
                Log.w("PFP-Kiosk", "Could not grant $permission: ${e.message}")
            }
        }

        for (blockedPackage in KioskManager.blockedPackages) {
            try {
                // Only hidden packages are touched. The log line carries the result of
                // setApplicationHidden.
                if (controller.policyManager().isApplicationHidden(admin, blockedPackage)) {
                    Log.i(
                        "PFP-Kiosk",
                        "Self-heal: restored blocklisted package $blockedPackage (ok=" +
                            controller.policyManager().setApplicationHidden(admin, blockedPackage, false) + ")",
                    )
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * The code is stored on first use, so restarts show the same code until "pendingPairingCode"
     * is removed from preferences.
     */
    fun getOrCreatePairingCode(): String {
        val code = prefs.getString("pendingPairingCode", null)

        if (code == null) {
            val newCode = generatePairingCode()
            prefs.edit { putString("pendingPairingCode", newCode) }
            return newCode
        }

        return code
    }

    /**
     * Cancels the running heartbeat first, because startRegistration refuses to start a new one
     * while the old one is active.
     */
    fun startPairing() {
        pairingJob?.cancel()
        pairingJob = null

        lifecycleScope.launch { startRegistration() }
    }

    /**
     * Drops the pairing: playback and the saved state are cleared, a new code is stored, and the
     * heartbeat starts again with that code (PairingCoroutine's mode 0).
     */
    fun restartPairing() {
        lifecycleScope.launch { PairingCoroutine(this@MainActivity, null, 0).run() }
    }

    /**
     * Returns false once onDestroy has begun or the activity is finishing or destroyed.
     */
    fun isUiActive(): Boolean = !activityDestroyed && !isFinishing && !isDestroyed

    fun isUpdateBusy(): Boolean = updateInProgress.get() || contentSwapPending

    /**
     * The active network counts as online only when the platform has validated it. A connected
     * network that has not been validated reports false.
     */
    fun hasInternetConnection(): Boolean {
        val network = connectivityManager.activeNetwork ?: return false

        val capabilities = connectivityManager.getNetworkCapabilities(network)

        return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    }

    /**
     * Returns false when there is no future schedule change and no active cooldown. Otherwise it
     * pushes the cooldown at least one minute ahead, arms a timer for the change, and shows the
     * waiting screen. For example, with a change at now + 300 000 ms and no cooldown, a sync runs
     * at now + 60 000 ms and another at the change.
     */
    suspend fun scheduleUpdateCheck(nextChangeAt: Long?): Boolean {
        val now = System.currentTimeMillis()

        if ((nextChangeAt == null || nextChangeAt <= now) && cooldownUntilMs <= now) {
            return false
        }

        cooldownUntilMs = max(cooldownUntilMs, now + 60_000L)

        if (nextChangeAt != null && nextChangeAt > now) {
            scheduleUpdateRetry(null, nextChangeAt)
        }

        appLoadJob?.cancel()

        updateInProgress.set(false)

        withContext(Dispatchers.Main) {
            resetPlayback()
            showPairingScreen(null, null)
        }

        // Only one cooldown retry is kept. A later call made while it waits starts no second
        // retry.
        if (retryJob?.isActive == true) {
            return true
        }

        retryJob =
            lifecycleScope.launch(Dispatchers.IO) {
                // A cooldown that has already passed gives a zero or negative delay, and delay
                // returns at once for that.
                delay(cooldownUntilMs - System.currentTimeMillis())
                runSync(false, false)
            }
        return true
    }

    /**
     * Clears updateInProgress when it has been held for more than 300 000 ms (5 min) since
     * startPlaylistUpdate stamped updateStartedAtMs, on the same elapsedRealtime clock. Otherwise
     * it does nothing.
     */
    fun resetStuckUpdate() {
        val now = SystemClock.elapsedRealtime()

        if (updateInProgress.get() && now - updateStartedAtMs > 300_000L) {
            Log.w("MainActivity", "⚠️ Update was stuck for >5 mins. Forcing reset.")

            updateInProgress.set(false)
        }
    }

    /**
     * Takes the first matching reason to decline, in this order: no offer, not newer than code 37,
     * an install already running, the same code already handed over from 37, content busy,
     * back-off not over. Only when none applies does it install. For example, offering 38 again
     * after 38 was handed over from 37 yields AWAITING_OUTCOME every time.
     */
    suspend fun installUpdate(update: Update?) {
        val alreadyRunning = installInProgress.get()
        val busy = isUpdateBusy()
        val now = SystemClock.elapsedRealtime()
        val backoffUntil = installBackoffUntilMs

        // A saved attempt counts only if it was made from code 37. Once the build has changed, the
        // saved attempt is ignored.
        val attemptedCode =
            if (prefs.getInt("otaAttemptedFromVersionCode", -1) == 37) {
                prefs.getInt("otaAttemptedCode", -1)
            } else {
                -1
            }

        val decision =
            when {
                update == null -> UpdateDecision.NO_OFFER

                update.versionCode <= 37 -> UpdateDecision.NOT_NEWER

                alreadyRunning -> UpdateDecision.ALREADY_RUNNING

                attemptedCode == update.versionCode -> UpdateDecision.AWAITING_OUTCOME

                busy -> UpdateDecision.CONTENT_BUSY

                backoffUntil > 0L && now < backoffUntil -> UpdateDecision.BACKING_OFF

                else -> UpdateDecision.INSTALL
            }

        if (decision != UpdateDecision.INSTALL) {
            // How a decline is logged depends on whether the decision changed since the last call,
            // so a steady decline does not fill the info log.
            val changed = decision != lastUpdateDecision
            lastUpdateDecision = decision
            when {
                decision == UpdateDecision.NO_OFFER -> {
                    Log.v("MainActivity", "⬆️ [OTA] no offer")
                }
                decision == UpdateDecision.NOT_NEWER -> {
                    Log.v("MainActivity", "⬆️ [OTA] offer code ${update?.versionCode} not newer than 37")
                }
                decision == UpdateDecision.AWAITING_OUTCOME && !changed -> {
                    Log.v("MainActivity", "⬆️ [OTA] still awaiting outcome for code ${update?.versionCode}")
                }
                changed -> {
                    Log.i(
                        "MainActivity",
                        "⬆️ [OTA] offer v${update?.versionName} (code ${update?.versionCode}) declined: $decision",
                    )
                }
                else -> {
                    Log.v("MainActivity", "⬆️ [OTA] declined: $decision")
                }
            }
            return
        }

        lastUpdateDecision = decision

        val offer = update!!

        // The earlier flag check and this set are separate steps. compareAndSet closes that gap,
        // so only one caller goes on.
        if (!installInProgress.compareAndSet(false, true)) return

        Log.i(
            "MainActivity",
            "⬆️ [OTA] installing v${offer.versionName} (code ${offer.versionCode}) over 1.1.26 (code 37)",
        )

        try {
            when (val result = appUpdater.install(offer.apkUrl, offer.versionName, offer.sha256, false)) {
                is InstallSuccess -> {
                    // Recorded so that AWAITING_OUTCOME stops a second hand-over of the same code.
                    saveOtaAttempt(offer.versionCode)

                    Log.i(
                        "MainActivity",
                        "⬆️ [OTA] code ${offer.versionCode} handed to the package installer; " +
                            "this process cannot see the outcome, so it will NOT be re-attempted. " +
                            "If the screen is still on 37 in a minute the install was refused — " +
                            "check for an 'Install FAILED' line above, and note Play Protect blocks silently. " +
                            "A different, higher build installs normally.",
                    )
                }

                is InstallFailure -> {
                    // Back-off example: the third failure gives attempt 2, and (1 shl 2) shl 1 = 8
                    // minutes, or 480 000 ms past now. From the sixth failure on, (1 shl 5) shl 1
                    // = 64 is capped to 60 minutes.
                    installFailureCount++

                    val attempt = installFailureCount.coerceAtLeast(1) - 1

                    // Back off 2, 4, 8 ... minutes, capped at one hour
                    installBackoffUntilMs =
                        min(1L shl attempt.coerceAtMost(5) shl 1, 60L) * 60_000L +
                            SystemClock.elapsedRealtime()
                    Log.w(
                        "MainActivity",
                        "⬆️ [OTA] install failed (${result.code}): ${result.message} — attempt #$installFailureCount, backing off",
                    )
                }
            }
        } catch (e: Exception) {
            // An exception gets the same counting and back-off as a reported failure.
            installFailureCount++

            val attempt = installFailureCount.coerceAtLeast(1) - 1

            installBackoffUntilMs =
                min(1L shl attempt.coerceAtMost(5) shl 1, 60L) * 60_000L +
                    SystemClock.elapsedRealtime()

            Log.w(
                "MainActivity",
                "⬆️ [OTA] install threw: ${e.message} — attempt #$installFailureCount, backing off",
            )
        } finally {
            // Released on every path: success, failure or exception.
            installInProgress.set(false)
        }
    }

    /**
     * Waits for the previous preload to finish cancelling before launching the next, so the two do
     * not overlap in appLoadJob. Errors during cancellation are ignored.
     */
    suspend fun preloadAssets(
        playlist: Playlist,
        urls: Set<String>,
        force: Boolean,
    ) {
        try {
            appLoadJob?.cancelAndJoin()
        } catch (e: Exception) {
        }

        appLoadJob = lifecycleScope.launch(Dispatchers.IO) { appWebViewManager.preload(playlist, urls, force) }
    }

    /**
     * Leaves lock task, may give up the home role, stops the watchdog, releases the player, then
     * finishes the task and every activity in its affinity. Each step is wrapped, so one failure
     * does not block the rest.
     */
    fun exitApp(
        clearHome: Boolean,
        force: Boolean,
    ) {
        try {
            stopLockTask()
        } catch (e: Exception) {
        }

        // The home role is dropped only when clearHome is set and the exit is either forced or the
        // home setting is not locked. The device's home screen is then opened.
        if (clearHome && (force || !kioskController.isHomeLocked())) {
            try {
                kioskController.setHomeApp(false)

                prefs.edit { putBoolean("cms_set_as_home", false) }
            } catch (e: Exception) {
            }

            try {
                val intent = Intent(Intent.ACTION_MAIN)

                intent.addCategory(Intent.CATEGORY_HOME)

                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

                startActivity(intent)
            } catch (e: Exception) {
            }
        }

        try {
            // The watchdog is snoozed for EXIT_MS before its service is stopped.
            Watchdog.snooze(this, Watchdog.EXIT_MS, "operator exit")

            stopService(Intent(this, WatchdogService::class.java))
        } catch (e: Exception) {
        }

        try {
            exoPlayer?.release()
        } catch (e: Exception) {
        }

        finishAndRemoveTask()

        finishAffinity()
    }

    /**
     * Shows the item at currentIndex. It takes a freeze-frame of the outgoing content unless an
     * app page can be kept alive, reports the item once, and then hands off by type. App items go
     * to AppWebViewManager, videos to ExoPlayer behind a 1.5 s delayed transition, and everything
     * else to Glide.
     */
    fun playCurrentItem() {
        playbackPaused = false
        // When there is nothing to play, or the UI is going away, the waiting screen is shown
        // instead.
        if (playlistItems.isEmpty() || !isUiActive()) {
            showPairingScreen(null, null)
            return
        }

        val item = playlistItems[currentIndex]

        // An item without a positive duration gets 8 as its slot length.
        val duration =
            if (item.duration > 0) {
                item.duration
            } else {
                8
            }

        // An app item whose page is still loaded can stay alive without a reload
        val keepAlive =
            item.type.equals("app", ignoreCase = true) &&
                ::appWebViewManager.isInitialized &&
                appWebViewManager.loadedUrl() == item.url &&
                (appWebViewManager.isPageReady() || appWebViewManager.isPageLoading())

        Log.i(
            "MainActivity",
            "🎬 [ITEM START] index: $currentIndex | " +
                "name: ${item.displayName ?: item.url.substringAfterLast('/')} | " +
                "type: ${item.type} | " +
                "duration: ${ItemDurations.describe(item, duration)}" +
                (if (keepAlive) " | keep-alive (no reload)" else ""),
        )

        // For a new or reloaded item, the outgoing frame is frozen, the web views are hidden and a
        // non-video player is stopped, so the old content stays covered while the new one loads.
        if (!keepAlive) {
            if (transitionController.canCapture()) {
                // The capture source is the first visible player, checked in order: video, then
                // image, then the active web view, otherwise the whole root layout.
                val source: View =
                    when {
                        playerView.visibility == View.VISIBLE -> playerView
                        imagePlayerView.visibility == View.VISIBLE -> imagePlayerView
                        ::appWebViewManager.isInitialized && appWebViewManager.isShowing() -> appWebViewManager.activeView()
                        else -> rootLayout
                    }

                Log.i("MainActivity", "📸 Capturing global freeze-frame.")
                val bitmap = captureFrame(source)

                // Captures taken from a web view or from the root come from the window as
                // displayed and are already rotated. View draws and texture bitmaps are not, so
                // only those get rotated.
                showTransitionSnapshot(
                    bitmap,
                    source is WebView || source === rootLayout,
                )
            } else {
                Log.i("MainActivity", "📸 [BUG-224] First item after the waiting/schedule-gap screen — no freeze-frame (plain cut).")

                // With no capture allowed, the snapshot view is hidden and the video view is bound
                // to the player again.
                showTransitionSnapshot(null, false)

                playerView.player = null
                playerView.player = exoPlayer
            }

            transitionController.reset()

            // A delayed transition left by the previous video is dropped, so it cannot fire over
            // the new item.
            pendingHideRunnable?.let { mainHandler.removeCallbacks(it) }
            pendingHideRunnable = null

            if (::appWebViewManager.isInitialized) {
                appWebViewManager.hideAll()
            }
            isMediaPlaying = false

            // A video item leaves the player running, since setMediaItem replaces its media below.
            // Any other type stops a player that is not idle.
            val player = exoPlayer
            if (player != null &&
                !item.type.equals("video", ignoreCase = true) &&
                player.playbackState != Player.STATE_IDLE
            ) {
                Log.i("MainActivity", "⏹ [PLAYBACK] Stopping video before ${item.type} item (BUG-170).")
                stopVideo()
            }
        }

        // A local file that is missing or empty is skipped after 2 s, as not completed. An
        // existing one has its modification time set to now on the IO dispatcher.
        if (item.url.startsWith("file://")) {
            val file = File(item.url.removePrefix("file://"))

            if (!file.exists() || file.length() == 0L) {
                Log.e("MainActivity", "❌ File missing: ${item.url}. Skipping in 2 seconds.")

                mainHandler.postDelayed({ advanceToNext(false) }, 2_000L)

                return
            }

            lifecycleScope.launch(Dispatchers.IO) { file.setLastModified(System.currentTimeMillis()) }
        }

        try {
            // now_playing is sent once per index-and-URL key. It carries the remote URL when the
            // item has one.
            val itemKey = "$currentIndex-${item.url}"

            if (itemKey != lastReportedItemKey) {
                webSocketManager?.let { ws ->
                    val payload =
                        mapOf(
                            "index" to currentIndex,
                            "mediaType" to item.type,
                            "url" to (item.remoteUrl ?: item.url),
                            "sentAt" to System.currentTimeMillis(),
                        )

                    ws.send("now_playing", null, payload)
                }

                lastReportedItemKey = itemKey

                nowPlayingActive = false
            }
        } catch (e: Exception) {
            Log.w("MainActivity", "WebSocket Status Update Failed (Normal if offline)")
        }

        lastItemStartMs = SystemClock.uptimeMillis()

        playbackReporter?.onItemStarted(item, currentPlaylist?.id, currentPlaylist?.name)

        // A kept-alive app item keeps its page and only restarts the slot timer. The end of the
        // slot advances as completed.
        if (item.type.equals("app", ignoreCase = true)) {
            if (keepAlive) {
                appWebViewManager.keepAlive(item.duration) {
                    advanceToNext(true)
                }

                return
            }

            // The old item timeout is removed before the page loads.
            playerTimeoutTask?.let { mainHandler.removeCallbacks(it) }

            playerView.visibility = View.GONE
            imagePlayerView.visibility = View.GONE

            // Once the page is revealed it takes over from the freeze-frame, as a loaded image does;
            // the end of its slot advances as completed.
            appWebViewManager.load(
                item.url,
                item.duration,
                { startTransition(appWebViewManager.activeView()) },
                { advanceToNext(true) },
            )

            // Rotation is applied again to the web views, because the new item's aspect ratio can
            // change isPortraitItem.
            if (::appWebViewManager.isInitialized) {
                appWebViewManager.applyRotation(
                    rotationDegrees,
                    playerContainer.width,
                    playerContainer.height,
                    isPortraitItem(),
                )
            }
        } else {
            if (item.type.equals("video", ignoreCase = true)) {
                playerView.visibility = View.VISIBLE
                imagePlayerView.visibility = View.GONE

                // Fit comes from the item, then the playlist, then "contain". "cover" crops,
                // "fill" stretches, and anything else fits inside the view.
                val fit =
                    (
                        item.displayMode
                            ?: currentPlaylist?.fit
                            ?: "contain"
                    ).lowercase(Locale.ROOT)

                playerView.setResizeMode(
                    when (fit) {
                        "cover" -> AspectRatioFrameLayout.RESIZE_MODE_ZOOM
                        "fill" -> AspectRatioFrameLayout.RESIZE_MODE_FILL
                        else -> AspectRatioFrameLayout.RESIZE_MODE_FIT
                    },
                )

                Log.i("MainActivity", "🎬 [MEDIA FIT] Video mode set to: $fit")

                nowPlayingActive = false

                // Playback starts in a post, after the view has been made visible.
                playerView.post {
                    exoPlayer?.let { player ->
                        player.setMediaItem(MediaItem.fromUri(item.url))
                        player.prepare()
                        player.play()
                    }
                }

                // The freeze-frame stays over the video for 1.5 s before the transition starts.
                // The next item cancels it when the video ends or fails sooner.
                val hide = Runnable { startTransition(playerView) }
                pendingHideRunnable = hide
                mainHandler.postDelayed(hide, 1500L)
            } else {
                imagePlayerView.visibility = View.VISIBLE
                playerView.visibility = View.GONE

                val fit =
                    (
                        item.displayMode
                            ?: currentPlaylist?.fit
                            ?: "contain"
                    ).lowercase(Locale.ROOT)

                imagePlayerView.scaleType =
                    when (fit) {
                        "cover" -> ImageView.ScaleType.CENTER_CROP
                        "fill" -> ImageView.ScaleType.FIT_XY
                        else -> ImageView.ScaleType.FIT_CENTER
                    }

                Log.i("MainActivity", "🎬 [MEDIA FIT] Image mode set to: $fit")

                // Local items load as a File and others by URL. ImageLoadListener receives the
                // slot duration.
                val localFile =
                    if (item.url.startsWith("file://")) {
                        File(item.url.removePrefix("file://"))
                    } else {
                        null
                    }

                Glide.with(this)
                    .load(localFile ?: item.url)
                    .listener(ImageLoadListener(item, this, duration))
                    .into(imagePlayerView)
            }
        }
    }

    /**
     * Returns null when the source has no size or the window copy fails. Callers then switch items
     * with a plain cut.
     */
    private fun captureFrame(source: View): Bitmap? {
        if (source.width == 0 || source.height == 0) return null

        // Video rendered to a TextureView is read directly from it, because View.draw does not
        // capture a video surface.
        val textureView = (source as? PlayerView)?.videoSurfaceView as? TextureView
        if (textureView != null) {
            return textureView.bitmap
        }

        // Other views, such as the image view or the root layout, draw themselves into a full-size
        // ARGB bitmap.
        if (source !is WebView) {
            val bitmap = Bitmap.createBitmap(source.width, source.height, Bitmap.Config.ARGB_8888)
            source.draw(Canvas(bitmap))
            return bitmap
        }

        // WebView content is captured from the whole window so that video layers are included
        return try {
            val width = window.decorView.width
            val height = window.decorView.height

            if (width == 0 || height == 0) return null

            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)

            val latch = CountDownLatch(1)
            var copyResult = PixelCopy.ERROR_UNKNOWN

            // The callback runs on pixelCopyHandler's thread while this thread waits. Counting
            // down the latch also makes copyResult visible here.
            PixelCopy.request(
                window,
                null,
                bitmap,
                { result ->
                    copyResult = result
                    latch.countDown()
                },
                pixelCopyHandler,
            )

            // Waits at most 250 ms. A copy that arrives later is abandoned.
            if (!latch.await(250L, TimeUnit.MILLISECONDS)) {
                Log.w("MainActivity", "📸 PixelCopy latch timeout — skipping freeze-frame (plain cut)")
                return null
            }

            if (copyResult != PixelCopy.SUCCESS) {
                Log.w("MainActivity", "📸 PixelCopy failed (result=$copyResult) — skipping freeze-frame (plain cut)")
                return null
            }

            Log.i("MainActivity", "📸 PixelCopy freeze-frame OK (window capture, rotation=$rotationDegrees, video content included)")
            bitmap
        } catch (e: Exception) {
            Log.w("MainActivity", "📸 PixelCopy exception: ${e.message} — skipping freeze-frame (plain cut)")
            null
        }
    }

    /**
     * App items are skipped. A relative URL is prefixed with the service base address before the
     * cache lookup. An uncached item blocks readiness only while its failure count is below
     * maxDownloadRetries, so with a limit of 3, an item that failed three times counts as done.
     */
    fun allItemsCached(playlist: Playlist): Boolean {
        for (item in playlist.items.asSequence().filter { !it.type.equals("app", ignoreCase = true) }) {
            val cacheKey = if (item.url.startsWith("http")) item.url else "https://api.player-service.example" + item.url

            if (!storageManager.isCached(cacheKey)) {
                val failureKey = if (item.url.startsWith("http")) item.url else "https://api.player-service.example" + item.url

                if ((retryCounts[failureKey] ?: 0) < maxDownloadRetries) {
                    return false
                }
            }
        }
        return true
    }

    /**
     * Reloads the page only when the current item is an app item.
     */
    fun refreshCurrentApp() {
        val item = playlistItems.getOrNull(currentIndex)
        if (item != null && item.type.equals("app", ignoreCase = true)) {
            appWebViewManager.refresh()
        }
    }

    /**
     * Records the code handed over and the build it came from, so that installUpdate can recognise
     * a pending attempt.
     */
    fun saveOtaAttempt(versionCode: Int) {
        prefs.edit {
            putInt("otaAttemptedCode", versionCode)

            putInt("otaAttemptedFromVersionCode", 37)
        }
    }

    /**
     * Replaces the player and download views with the pairing view, using the default paired and
     * waiting texts when none are given, and leaves lock task. The transition controller is told
     * first; playCurrentItem logs the first item after this screen as getting no freeze-frame.
     */
    fun showPairingScreen(
        status: String?,
        instructions: String?,
    ) {
        transitionController.onWaitingScreen(status)

        pairingView.visibility = View.VISIBLE

        playerContainer.visibility = View.GONE

        downloadProgressView.visibility = View.GONE

        loadingBar.visibility = View.GONE

        mainStatusText.text = status ?: getString(R.string.paired_screen_paired)

        instructionsText.text = instructions ?: getString(R.string.paired_screen_waiting_for_content)

        exitButton.bringToFront()

        stopLockTask()
    }

    /**
     * Makes the view visible and, when a snapshot is showing, animates away from it in the
     * configured style.
     */
    fun startTransition(view: View) {
        view.visibility = View.VISIBLE

        if (transitionSnapshotView.visibility == View.VISIBLE) {
            val style = transitionName.lowercase(Locale.ROOT)

            val duration = transitionDuration

            Log.i("MainActivity", "🎬 Starting Transition: $style ($duration ms)")

            view.translationX = 0f

            view.alpha = 1.0f

            transitionSnapshotView.bringToFront()

            // "fade" fades the snapshot out over the new view. "slide" moves the new view in from
            // the right while the snapshot leaves to the left, each by one root width. Any other
            // style removes the snapshot at once.
            when (style) {
                "fade" -> {
                    transitionSnapshotView
                        .animate()
                        .alpha(0.0f)
                        .setDuration(duration)
                        .withEndAction { hideTransitionSnapshot() }
                        .start()
                }

                "slide" -> {
                    val width = rootLayout.width.toFloat()

                    view.translationX = width

                    view
                        .animate()
                        .translationX(0f)
                        .setDuration(duration)
                        .start()

                    transitionSnapshotView
                        .animate()
                        .translationX(-width)
                        .setDuration(duration)
                        .withEndAction { hideTransitionSnapshot() }
                        .start()
                }

                else -> {
                    transitionSnapshotView.visibility = View.GONE
                }
            }
            return
        }

        // Without a snapshot the view is only reset, in case an earlier slide left it offset or
        // faded.
        view.alpha = 1.0f

        view.translationX = 0f
    }

    private fun hideTransitionSnapshot() {
        transitionSnapshotView.visibility = View.GONE
    }

    /**
     * Starts no second heartbeat while one is active. startPairing cancels the old one first to
     * force a restart.
     */
    fun startRegistration() {
        if (pairingJob?.isActive == true) {
            return
        }

        pairingJob = lifecycleScope.launch { remoteCommandHandler.runHeartbeat(deviceId) }
    }

    /**
     * Stopping and clearing the items leaves the player in STATE_IDLE, which is the state
     * playCurrentItem checks for.
     */
    fun stopVideo() {
        exoPlayer?.stop()
        exoPlayer?.clearMediaItems()
    }

    fun resetPlayback() {
        stopVideo()
        if (::appWebViewManager.isInitialized) {
            appWebViewManager.hideAll()
        }
    }

    /**
     * Copies display names from the given playlist onto the loaded items, matching by file name
     * after stripping a 32-hex-digit prefix and underscore. A cached "<32 hex>_intro.mp4" thus
     * takes the name of an item ending in "/intro.mp4". When two items share a file name, the last
     * one wins.
     */
    fun applyPlaylist(playlist: Playlist) {
        val namesByFile =
            playlist.items
                .associate { item -> item.url.substringAfterLast('/') to item.displayName }

        playlistItems =
            playlistItems.map { item ->
                val cleaned = Regex("^[0-9a-fA-F]{32}_").replace(item.url.substringAfterLast('/'), "")
                item.copy(displayName = namesByFile[cleaned] ?: item.displayName)
            }
    }

    /**
     * Online hides the badge. Offline shows it and raises it above the other views in a coroutine,
     * cancelling any earlier one first.
     */
    fun updateOfflineIndicator() {
        offlineJob?.cancel()

        if (isOnline) {
            offlineIndicator.visibility = View.GONE

            return
        }

        offlineIndicator.visibility = View.VISIBLE

        offlineJob = lifecycleScope.launch { offlineIndicator.bringToFront() }
    }

    /**
     * Ends the current item and moves on, wrapping round. With 3 items, index 2 goes back to 0.
     * The new index is saved with the playlist before the next item starts.
     */
    fun advanceToNext(completed: Boolean) {
        if (playlistItems.isEmpty()) return

        Log.i("MainActivity", "⏭ [PLAYBACK] Ending item at index $currentIndex (completed=$completed). Moving to next.")

        playbackReporter?.onItemEnded(completed)
        currentIndex = (currentIndex + 1) % playlistItems.size
        lastReportedItemKey = ""
        persistenceManager.saveState(currentIndex, currentPlaylist)
        playCurrentItem()
    }

    /**
     * Gathers every URL a playlist needs: each item's remote or local URL, an app page named
     * inside its config, and any extra assets. Relative paths get the service base address. toSet
     * removes duplicates but keeps first-seen order.
     */
    fun collectPrefetchUrls(playlist: Playlist): Set<String> {
        val result = mutableListOf<String>()

        for (item in playlist.items) {
            var mainUrl = item.remoteUrl ?: item.url
            if (!mainUrl.startsWith("http")) {
                mainUrl = "https://api.player-service.example$mainUrl"
            }

            val itemUrls = mutableListOf(mainUrl)

            if (item.type.equals("app", ignoreCase = true) &&
                item.url.contains("config=")
            ) {
                try {
                    // The part after "config=" is URL-decoded as UTF-8 JSON whose "url" entry
                    // names the app's page. Any failure here just leaves that URL out.
                    val config = URLDecoder.decode(item.url.substringAfter("config="), "UTF-8")

                    val parsed = jsonParser.fromJson(config, Map::class.java)!!

                    var appUrl = parsed["url"]!! as String

                    if (!appUrl.startsWith("http")) {
                        appUrl = "https://api.player-service.example$appUrl"
                    }

                    itemUrls.add(appUrl)
                } catch (e: Exception) {
                }
            }

            item.assets?.let { extras ->
                for (extra in extras) {
                    itemUrls.add(if (!extra.startsWith("http")) "https://api.player-service.example$extra" else extra)
                }
            }

            result.addAll(itemUrls)
        }

        return result.toSet()
    }

    /**
     * Adds the base angle and normalizes into 0..359. For example, base 90 with degrees -180 gives
     * -90, then 270. When the result equals the current angle, nothing changes.
     */
    fun applyRotation(degrees: Int) {
        val effective = ((baseRotation + degrees) % 360 + 360) % 360

        if (effective == rotationDegrees) return

        Log.i("MainActivity", "🔄 [ROTATION] Applying degrees: $degrees (Effective: $effective°)")

        requestedRotation = degrees

        rotationDegrees = effective

        imagePlayerView.rotation = effective.toFloat()

        playerView.rotation = effective.toFloat()

        // Quarter turns swap the container's width and height
        val params =
            if (effective == 90 ||
                effective == 270
            ) {
                FrameLayout.LayoutParams(
                    playerContainer.height,
                    playerContainer.width,
                ).apply {
                    gravity = Gravity.CENTER
                }
            } else {
                FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT,
                )
            }

        imagePlayerView.layoutParams = params

        playerView.layoutParams = params

        if (::appWebViewManager.isInitialized) {
            appWebViewManager.applyRotation(
                effective,
                playerContainer.width,
                playerContainer.height,
                isPortraitItem(),
            )
        }
    }

    /**
     * Returns at once when the lowercased mode is unchanged. Otherwise it sets baseRotation to 90
     * when the playlist orientation differs from the device's and re-applies the requested angle.
     * A null or unknown mode gives a base of 0.
     */
    fun setOrientationMode(mode: String?) {
        val normalized = mode?.lowercase(Locale.ROOT)

        if (normalized == orientationMode) return

        Log.i("MainActivity", "🔄 [ORIENTATION] Setting playlist mode to: ${mode ?: "Landscape"}")

        orientationMode = normalized

        val isPortrait = resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT

        baseRotation =
            when (normalized) {
                "portrait" -> if (!isPortrait) 90 else 0
                "landscape" -> if (isPortrait) 90 else 0
                else -> 0
            }

        applyRotation(requestedRotation)
    }

    /**
     * A null bitmap hides the snapshot view.
     */
    fun showTransitionSnapshot(
        bitmap: Bitmap?,
        skipRotation: Boolean,
    ) {
        if (bitmap == null) {
            transitionSnapshotView.visibility = View.GONE

            return
        }

        val snapshot =
            if (rotationDegrees != 0 && !skipRotation) {
                try {
                    val matrix = Matrix()

                    matrix.postRotate(rotationDegrees.toFloat())

                    // The bitmap is turned by the players' angle. If that fails, the unrotated
                    // bitmap is shown.
                    Bitmap.createBitmap(
                        bitmap,
                        0,
                        0,
                        bitmap.width,
                        bitmap.height,
                        matrix,
                        true,
                    )
                } catch (e: Exception) {
                    bitmap
                }
            } else {
                bitmap
            }

        transitionSnapshotView.apply {
            setImageBitmap(snapshot)

            alpha = 1.0f

            translationX = 0f

            visibility = View.VISIBLE

            bringToFront()
        }
    }

    /**
     * Picks the earliest of the two times that lies more than 1 s ahead, and replaces any earlier
     * timer with a sync at that moment. When neither qualifies, an existing timer is left running.
     */
    fun scheduleUpdateRetry(
        startAt: Long?,
        endAt: Long?,
    ) {
        val now = System.currentTimeMillis()

        val next = listOfNotNull(startAt, endAt).filter { it - now > 1_000L }.minOrNull()

        if (next != null) {
            timerJob?.cancel()

            timerJob =
                lifecycleScope.launch(Dispatchers.IO) {
                    delay(next - now)
                    runSync(false, false)
                }
        }
    }

    /**
     * Cancels the schedule timer and the cooldown retry, and clears the cooldown.
     */
    fun cancelUpdateJobs() {
        timerJob?.cancel()

        timerJob = null

        retryJob?.cancel()

        retryJob = null

        cooldownUntilMs = 0L
    }

    /**
     * Reads the item list and index once, so every field of the snapshot describes the same state.
     * The playlist hash is taken over names or URLs joined by "|". Source names are de-duplicated
     * in order, and null when no sources are known.
     */
    fun playbackSnapshot(): StatusSnapshot {
        val items = playlistItems

        val index = currentIndex

        val current = items.getOrNull(index)

        val playlistHash = HashUtil.hash(items.joinToString("|") { it.displayName ?: it.url })

        val currentUrl = current?.let { it.remoteUrl ?: it.url }

        val currentType = current?.type

        val typeLabel = mediaTypeLabels.labelFor(current?.type)

        val sourceNames =
            if (sourceUrls.isNotEmpty()) {
                sourceUrls
                    .toList()
                    .map { url -> friendlyNameFromUrl(url, if (items.isEmpty()) null else Playlist(items)) }
                    .let { LinkedHashSet(it).toList() }
            } else {
                null
            }

        return StatusSnapshot(
            playlistHash,
            items.size,
            index,
            currentUrl,
            currentType,
            typeLabel,
            sourceNames = sourceNames,
        )
    }

    /**
     * A positive aspect ratio below 1 means portrait; for example 0.5625, from 9:16, is portrait.
     * A missing or non-positive ratio falls back to the playlist orientation.
     */
    fun isPortraitItem(): Boolean {
        val ratio = playlistItems.getOrNull(currentIndex)?.aspectRatio

        return when {
            ratio != null &&
                ratio >
                0.0 -> {
                ratio < 1.0
            }

            else -> orientationMode == "portrait"
        }
    }

    /**
     * Raises the update guard and stamps its start time for resetStuckUpdate, records the playlist
     * as pending, sets the download-progress baseline, and starts RefreshCacheTask on the IO
     * dispatcher.
     */
    fun startPlaylistUpdate(
        playlist: Playlist,
        force: Boolean,
    ) {
        updateInProgress.set(true)

        updateStartedAtMs = SystemClock.elapsedRealtime()

        pendingPlaylist = playlist

        updateJob?.cancel()

        lastDownloadedBytes = downloadManager.downloadedBytes.get()

        lastProgressAtMs = SystemClock.elapsedRealtime()

        // This job samples the byte counter once. It moves the progress time forward only if bytes
        // grew past the baseline.
        updateJob =
            lifecycleScope.launch(Dispatchers.IO) {
                val downloaded = downloadManager.downloadedBytes.get()

                if (downloaded > lastDownloadedBytes) {
                    lastDownloadedBytes = downloaded

                    lastProgressAtMs = SystemClock.elapsedRealtime()
                }
            }

        // The previous playlist is passed on only while items are loaded.
        val previousPlaylist = if (playlistItems.isNotEmpty()) currentPlaylist else null

        lifecycleScope.launch(Dispatchers.IO) {
            RefreshCacheTask(force, this@MainActivity, playlist, previousPlaylist).invoke(this)
        }
    }

    /**
     * Runs the sync on the IO dispatcher and returns at once.
     */
    fun runSync(
        forceUpdate: Boolean,
        reportResults: Boolean,
    ) {
        lifecycleScope.launch(Dispatchers.IO) { playerManager.sync(forceUpdate, reportResults) }
    }

    fun refreshState(
        force: Boolean,
        manual: Boolean,
    ) = runSync(force, manual)

    fun showPairingCode(code: String) {
        Log.i("MainActivity", "🔑 Pairing code: $code")
        showPairingScreen(code, getString(R.string.pairing_instructions))
    }

    /**
     * Stops the players and forgets the loaded items, so a later playPlaylist treats any list as
     * changed.
     */
    fun showWaitingScreen() {
        resetPlayback()
        playlistItems = emptyList()
        showPairingScreen(null, null)
    }

    fun showEmptyPlaylist() {
        Log.i("MainActivity", "📭 Playlist has no items — showing the waiting screen.")
        showWaitingScreen()
    }

    /**
     * Removes every cached media file and the saved playback state, and forgets the known
     * sources and their failure counts.
     */
    suspend fun clearCachedMedia() {
        // With an empty keep-set, cleanupOrphanedFiles keeps no file.
        persistenceManager.clearSavedState()
        sourceUrls.clear()
        retryCounts.clear()
        storageManager.cleanupOrphanedFiles(emptySet())
    }

    /**
     * Removes cached files that neither [keepUrls] nor the current playlist still use.
     */
    suspend fun pruneCache(keepUrls: Set<String>) {
        // The current playlist's URLs, from collectPrefetchUrls, are always added to the keep-set.
        val inUse = currentPlaylist?.let { collectPrefetchUrls(it) } ?: emptySet()
        storageManager.cleanupOrphanedFiles(keepUrls + inUse)
    }

    fun isPlaylistReady(playlist: Playlist): Boolean = allItemsCached(playlist)

    /**
     * Plays the given items. A list equal to the one already on screen keeps playing where it is;
     * another starts at [startIndex] (0 when out of range).
     */
    fun playPlaylist(playlist: Playlist, startIndex: Int = 0) {
        // Orientation and transition are applied even when the items have not changed.
        setOrientationMode(playlist.orientation)
        playlist.transition?.let { transitionName = it }
        val changed = playlist.items != playlistItems
        // With the same items already on screen, nothing restarts. With the same items but the
        // player hidden, the current index is kept and play resumes there.
        if (!changed && playerContainer.visibility == View.VISIBLE) return

        if (changed) {
            playlistItems = playlist.items
            // A start index past the end falls back to the first item.
            currentIndex = if (startIndex < playlist.items.size) startIndex else 0
        }
        if (playlistItems.isEmpty()) {
            showEmptyPlaylist()
            return
        }
        showPlayer()
        playCurrentItem()
    }

    private fun showPlayer() {
        pairingView.visibility = View.GONE
        downloadProgressView.visibility = View.GONE
        loadingBar.visibility = View.GONE
        playerContainer.visibility = View.VISIBLE
        exitButton.bringToFront()
    }

    /**
     * On a "playing" reply, items that are loaded but no longer on screen, as after the waiting
     * screen, play again.
     */
    suspend fun syncPlaybackState(status: DeviceStatus) {
        // Only a "playing" state outside an update can resume playback. The view work runs on the
        // main thread.
        if (status.state != "playing" || isUpdateBusy()) return

        withContext(Dispatchers.Main) {
            if (playlistItems.isNotEmpty() && playerContainer.visibility != View.VISIBLE && isUiActive()) {
                Log.i("MainActivity", "▶️ Resuming ${playlistItems.size} item(s) at index $currentIndex")
                showPlayer()
                playCurrentItem()
            }
        }
    }

    fun showNowPlaying(
        playlist: Playlist?,
        status: DeviceStatus,
    ) {
        Log.i(
            "MainActivity",
            "▶️ Server state: playing ${status.playlistId} (version ${status.playlistVersion}, ${playlist?.items?.size ?: 0} item(s))",
        )
        // Until the first item is on screen, the waiting screen names the playlist on its way.
        if (playlistItems.isEmpty() && playlist != null && playlist.items.isNotEmpty()) {
            mainStatusText.text = getString(R.string.paired_screen_paired)
            instructionsText.text = playlist.name
        }
    }

    /**
     * Once the items are on screen and no download runs, a leftover download overlay is hidden.
     */
    fun refreshPlaylistUi(playlist: Playlist) {
        // Acts only when no update is running and items are on screen.
        if (isUpdateBusy() || playlistItems.isEmpty() || playerContainer.visibility != View.VISIBLE) return

        if (downloadProgressView.visibility == View.VISIBLE) {
            Log.d("MainActivity", "Hiding the download overlay for ${playlist.name}")
            downloadProgressView.visibility = View.GONE
            exitButton.bringToFront()
        }
    }

    /**
     * Fetches the uncached media of the playlist now playing.
     */
    fun downloadMissingMedia(playlist: Playlist) {
        startPlaylistUpdate(playlist, false)
    }

    /**
     * Fetches a new playlist. The caller has already set updateInProgress. The playlist still
     * being fetched from an earlier heartbeat is no remote change, so its failure counts are kept.
     */
    fun startPlaylistDownload(playlist: Playlist) {
        // Forces a fresh refresh unless the playlist matches the one already pending.
        startPlaylistUpdate(playlist, pendingPlaylist?.isSameAs(playlist) != true)
    }

    /**
     * Switches to the downloaded playlist once its files are stored.
     */
    fun finalizeUpdate() {
        // The pending playlist wins. With none pending, the current one is rebuilt. With neither,
        // the call does nothing.
        val playlist = pendingPlaylist ?: currentPlaylist ?: return
        pendingPlaylist = null
        contentSwapPending = false
        currentPlaylist = playlist

        val local = persistenceManager.buildLocalPlaylist(playlist)
        // The same playlist as before a restart resumes at the index saved with it.
        val resumeAt = persistenceManager.savedIndexFor(playlist)
        persistenceManager.saveState(resumeAt, playlist)
        Log.i("MainActivity", "✅ Playlist ready: ${local.items.size} of ${playlist.items.size} item(s) cached")
        playPlaylist(local, resumeAt)
    }

    /**
     * Clears the download list and resets its progress before a foreground download.
     */
    fun prepareForDownload() {
        downloadRows.clear()
        downloadItemsContainer.removeAllViews()
        downloadMainStatusText.text = getString(R.string.download_status_downloading)
        downloadOverallProgressBar.progress = 0
        downloadPercentageText.text = getString(R.string.download_percent_value, 0)
    }

    /**
     * Delegates entirely to DispatchTask, passing this activity and the given items.
     */
    fun showDownloadItems(items: LinkedHashMap<String, Any>) {
        DispatchTask(this, items, 18.toByte()).run()
    }

    /**
     * Requests every URL and follows their progress until each has completed or failed. The
     * collector swaps the playlist in when that is allowed.
     */
    suspend fun downloadFiles(
        playlist: Playlist,
        urls: Set<String>,
        background: Boolean,
    ) {
        val collector = DownloadProgressCollector(urls, this, playlist, background, null, LinkedHashSet())
        // coroutineScope returns only after both the request loop and the collection have
        // finished.
        coroutineScope {
            // Started at once, so the first request is InProgress before the collector reads a
            // Failed state left by an earlier run.
            launch(start = CoroutineStart.UNDISPATCHED) {
                for (url in urls) {
                    downloadManager.download(DownloadRequest(url))
                }
            }
            // Each state map is emitted, and collection stops after the first map in which every
            // URL is Completed, Failed or Cancelled; that final map is still emitted. With no
            // URLs, the first map ends it.
            downloadManager.statusSignal
                .transformWhile { states ->
                    emit(states)
                    urls.any { states[it] !is DownloadState.Completed && states[it] !is DownloadState.Failed && states[it] !is DownloadState.Cancelled }
                }
                .collect(collector)
        }
    }

    /**
     * Retries what is still missing, and releases the update guard when no swap took place, so
     * the next heartbeat can try again.
     */
    suspend fun finishPlaylistDownload(
        playlist: Playlist,
        urls: Set<String>,
    ) {
        // Missing downloads are retried before the guard is released.
        retryMissingDownloads(urls)
        // The compareAndSet succeeds only if no swap has already cleared the guard.
        if (updateInProgress.compareAndSet(true, false)) {
            contentSwapPending = false
            Log.w("MainActivity", "⚠️ Download of ${playlist.name ?: playlist.id} ended without a swap; the next heartbeat retries")
        }
    }

    companion object {

        @JvmStatic
        fun friendlyNameFromUrl(
            url: String,
            playlist: Playlist?,
        ): String {
            try {
                // Takes the last path part after either kind of slash.
                val fileName = url.substringAfterLast('/').substringAfterLast('\\')

                // Cached files carry a 32-character hex prefix
                val cleaned = Regex("^[0-9a-fA-F]{32}_").replace(fileName, "")

                // The first item with a display name wins if it matches the URL exactly, lists it
                // in assets, or contains the cleaned file name ignoring case.
                val displayName =
                    playlist?.items?.firstOrNull { item ->
                        item.displayName != null &&
                            (
                                item.url == url ||
                                    item.assets?.contains(url) == true ||
                                    item.url.contains(cleaned, ignoreCase = true) ||
                                    item.assets?.any { it.contains(cleaned, ignoreCase = true) } == true
                            )
                    }?.displayName

                if (displayName != null) {
                    Log.d("MainActivity", "friendlyNameFromUrl: matched displayName=\"$displayName\" for url=$url")
                    return displayName
                }

                // Without a matching item, an "/apps/<name>/" segment names the app type with its
                // first letter capitalized, so ".../apps/clock/index.html" gives "Clock". Failing
                // that, the cleaned file name is returned, and any exception returns the raw last
                // path part.
                val match = Regex("/apps/([a-z0-9_-]+)/", RegexOption.IGNORE_CASE).find(url)

                if (match != null) {
                    var typeLabel = match.groupValues[1]
                    if (typeLabel.length > 0) {
                        typeLabel = typeLabel[0].uppercaseChar() + typeLabel.substring(1)
                    }
                    Log.d("MainActivity", "friendlyNameFromUrl: app-type fallback typeLabel=\"$typeLabel\" for url=$url")
                    return typeLabel
                }

                Log.d("MainActivity", "friendlyNameFromUrl: NO MATCH, returning cleaned=\"$cleaned\" for url=$url")
                return cleaned
            } catch (e: Exception) {
                return url.substringAfterLast('/')
            }
        }

        /**
         * Draws 6 characters from 36 (A–Z and 0–9) with SecureRandom, which gives 36^6 = 2 176 782
         * 336 possible codes.
         */
        @JvmStatic
        fun generatePairingCode(): String {
            val random = SecureRandom()
            val chars = ('A'..'Z') + ('0'..'9')
            return (1..6)
                .asSequence()
                .map { chars[random.nextInt(chars.size)] }
                .joinToString("")
        }
    }
}

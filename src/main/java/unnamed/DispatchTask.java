package unnamed;

import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.AudioRouting;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.media3.ui.PlayerView;

import com.elradex.player.MainActivity;
import com.elradex.player.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

/** Runnable whose action is selected by {@code kind} and applied to {@code first} and {@code second}. */
public final class DispatchTask implements Runnable {
    public final byte kind;
    public final Object first;
    public final Object second;

    /**
     * Note the argument order: both operands come first and the kind comes last.
     */
    public DispatchTask(Object first, Object second, byte kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        byte kind = this.kind;
        // Defaults shared by the cases below. Case 15 uses position, index and
        // positionDiscontinuity. Case 23 uses networkType, whose starting value 4 is kept for the
        // cellular subtypes that break out without assigning one.
        long position = -9223372036854775807L;
        int index = -1;
        int networkType = 4;
        boolean positionDiscontinuity = true;
        switch (kind) {
            case 0: {
                TaskGuard taskGuard = (TaskGuard) this.first;
                Runnable runnable = (Runnable) this.second;
                // The guard is released even when the runnable throws.
                try {
                    runnable.run();
                } finally {
                    taskGuard.release();
                }
                return;
            }
            case 1:
                AppWebViewManager.onAdvanceFired((AppWebViewManager) this.first, (ReporterCoroutine) this.second);
                return;
            case 2:
                AppWebViewManager.onAppAdvanceFired((AppWebViewManager) this.first, (AdvanceCallback) this.second);
                return;
            case 3:
                AppWebViewManager.onPageReadyFallback((AppWebViewManager) this.first, (String) this.second);
                return;
            case 4: {
                AppWebViewManager appWebViewManager = (AppWebViewManager) this.first;
                WebView webView = (WebView) this.second;
                int mode = WebViewConfig.mode;
                // The grace runnable is cleared first, so it cannot fire after the page has been
                // handled here.
                AppWebViewManager.setGraceRunnable(appWebViewManager, null);
                try {
                    // Failures in script injection are swallowed so that the page-ready callback
                    // below still runs.
                    webView.evaluateJavascript("(function() {\n    var style = document.createElement('style');\n    style.innerHTML = 'video::-webkit-media-controls { display:none !important; } video::-webkit-media-controls-enclosure { display:none !important; } * { -webkit-tap-highlight-color: rgba(0,0,0,0); }';\n    document.head.appendChild(style);\n})();", null);
                } catch (Exception ignored) {
                }
                AdvanceCallback onPageReadyCallback = AppWebViewManager.getOnPageReadyCallback(appWebViewManager);
                if (onPageReadyCallback != null) {
                    onPageReadyCallback.advance();
                }
                AppWebViewManager.clearOnPageReadyCallback(appWebViewManager);
                return;
            }
            case 5: {
                SyncHolder syncHolder = (SyncHolder) this.first;
                DispatchTask dispatchTask = (DispatchTask) this.second;
                // The check runs before the monitor is taken. Preparation and the nested task both
                // run while it is held.
                syncHolder.checker.check();
                SyncLock syncLock = syncHolder.lock;
                synchronized (syncLock.monitor) {
                    syncLock.prepare();
                    dispatchTask.run();
                }
                return;
            }
            case 6: {
                Context context = (Context) this.first;
                AudioInitializer audioInitializer = (AudioInitializer) this.second;
                // The static audio manager is assigned before the initializer is notified, so the
                // callback can already read it.
                AudioManagerHolder.audioManager = (AudioManager) context.getSystemService("audio");
                audioInitializer.onInitialized();
                return;
            }
            case 7: {
                PlayerSession playerSession = (PlayerSession) this.first;
                // Waits until the current holder of the lock has released it.
                synchronized ((StateLock) this.second) {
                }
                PlayerComponentListener componentListener = playerSession.componentListener;
                String deviceInfo = PlatformUtil.deviceInfo;
                AnalyticsDispatcher analyticsDispatcher = componentListener.player.analyticsDispatcher;
                analyticsDispatcher.sendEvent(analyticsDispatcher.createEventTime((PeriodKey) analyticsDispatcher.periodTracker.currentPeriod), 1013, new ListenerEvent((byte) 25));
                return;
            }
            case 8: {
                PlayerSession playerSession = (PlayerSession) this.first;
                QueuedEvent queuedEvent = (QueuedEvent) this.second;
                PlayerComponentListener componentListener = playerSession.componentListener;
                String deviceInfo = PlatformUtil.deviceInfo;
                componentListener.player.eventQueue.post(queuedEvent);
                return;
            }
            case 9: {
                AudioRouteMonitor audioRouteMonitor = (AudioRouteMonitor) this.first;
                AudioDeviceInfo routedDevice = ((AudioRouting) this.second).getRoutedDevice();
                // A null routed device posts nothing. The update is handed to the monitor's
                // handler as kind 10.
                if (routedDevice != null) {
                    ((Handler) audioRouteMonitor.handler).post(new DispatchTask(audioRouteMonitor, routedDevice, (byte) 10));
                }
                return;
            }
            case 10: {
                AudioRouteMonitor audioRouteMonitor = (AudioRouteMonitor) this.first;
                AudioDeviceInfo audioDeviceInfo = (AudioDeviceInfo) this.second;
                if ((HdmiState) audioRouteMonitor.callback != null) {
                    Database database = ((AudioState) ((AudioHolder) audioRouteMonitor.owner).state).capabilitiesReceiver;
                    // The update is done only when the routed device actually changed, which
                    // avoids redundant capability updates for the same device.
                    if (database != null && !audioDeviceInfo.equals((AudioDeviceInfo) database.routedDevice)) {
                        database.routedDevice = audioDeviceInfo;
                        Context context = (Context) database.context;
                        AudioAttributesHolder audioAttributesHolder = (AudioAttributesHolder) database.audioAttributes;
                        List devices = database.currentDevices();
                        ObjectArrayView defaultEncodings = HdmiUtil.defaultEncodings;
                        // registerReceiver with a null receiver registers nothing and only returns
                        // the current sticky HDMI plug intent, if there is one.
                        database.update(HdmiUtil.resolve(context, context.registerReceiver(null, new IntentFilter("android.media.action.HDMI_AUDIO_PLUG")), audioAttributesHolder, audioDeviceInfo, devices));
                    }
                }
                return;
            }
            case 11: {
                ListenerHolder listenerHolder = (ListenerHolder) this.first;
                Object apply = ((UpdateFunction) this.second).apply(listenerHolder.value);
                // The new value is stored before the listener task is built. The task is posted
                // only while the handler's looper thread is still alive; otherwise it is dropped.
                listenerHolder.value = apply;
                ListenerTask listenerTask = new ListenerTask(listenerHolder, apply, (byte) 1);
                ScheduledHandler scheduledHandler = (ScheduledHandler) listenerHolder.handler;
                if (scheduledHandler.handler.getLooper().getThread().isAlive()) {
                    scheduledHandler.post(listenerTask);
                }
                return;
            }
            case 12: {
                NameHolder nameHolder = (NameHolder) this.first;
                String name = ((UUID) this.second).toString();
                Checks.bind(nameHolder, name);
                return;
            }
            case 13: {
                List itemHolders = (List) this.first;
                ValueCollector collector = (ValueCollector) this.second;
                // Every item gets a result: Impl carrying the matcher's code on a match,
                // EmptyContext otherwise. An empty list delivers nothing.
                for (ItemHolder itemHolder : (Iterable<ItemHolder>) itemHolders) {
                    Object value = collector.value;
                    ValueMatcher matcher = itemHolder.matcher;
                    BaseContext context;
                    if (matcher.matches(value)) {
                        int code = matcher.code();
                        context = new Impl(code);
                    } else {
                        context = EmptyContext.INSTANCE;
                    }
                    ResultSink sink = itemHolder.sink;
                    sink.deliver(context);
                }
                return;
            }
            case 14: {
                Source source = (Source) this.first;
                Event event = (Event) this.second;
                ((Holder) source.holder).dispatcher.dispatch(event);
                return;
            }
            case 15: {
                VideoRenderer videoRenderer = (VideoRenderer) this.first;
                UpdateMsg updateMsg = (UpdateMsg) this.second;
                int pendingAcks = videoRenderer.pendingOperationAcks -= updateMsg.operationAcks;
                if (updateMsg.positionDiscontinuity) {
                    videoRenderer.pendingDiscontinuityReason = updateMsg.discontinuityReason;
                    videoRenderer.pendingDiscontinuity = true;
                }
                if (pendingAcks == 0) {
                    PlaybackTimeline timeline = updateMsg.playbackInfo.timeline;
                    // Going from a non-empty to an empty timeline drops the masked window index
                    // and position, so no stale seek target outlives the playlist.
                    if (!videoRenderer.playbackInfo.timeline.isEmpty() && timeline.isEmpty()) {
                        videoRenderer.maskingWindowIndex = -1;
                        videoRenderer.maskingWindowPositionMs = 0L;
                    }
                    if (!timeline.isEmpty()) {
                        List timelines = Arrays.asList(((ArrayTimeline) timeline).timelines);
                        // Every media source holder needs exactly one child timeline. The loop
                        // below pairs them by index.
                        StateChecks.checkState(timelines.size() == videoRenderer.mediaSourceHolders.size());
                        for (int i = 0; i < timelines.size(); i++) {
                            ((PeriodHolder) videoRenderer.mediaSourceHolders.get(i)).timeline = (PlaybackTimeline) timelines.get(i);
                        }
                    }
                    if (videoRenderer.pendingDiscontinuity) {
                        boolean bothEmpty = updateMsg.playbackInfo.timeline.isEmpty() && videoRenderer.playbackInfo.timeline.isEmpty();
                        boolean samePeriod = updateMsg.playbackInfo.periodId.equals(videoRenderer.playbackInfo.periodId);
                        boolean samePosition = updateMsg.playbackInfo.discontinuityStartPositionUs == videoRenderer.playbackInfo.positionUs;
                        // No discontinuity is reported if both timelines are empty, or if the
                        // period is unchanged and the new start position equals the current
                        // position.
                        if (bothEmpty || samePeriod && samePosition) {
                            positionDiscontinuity = false;
                        }
                        if (positionDiscontinuity) {
                            index = videoRenderer.getCurrentWindowIndex();
                            if (!timeline.isEmpty() && !updateMsg.playbackInfo.periodId.isAd()) {
                                PlaybackSnapshot playbackInfo = updateMsg.playbackInfo;
                                PeriodKey periodId = playbackInfo.periodId;
                                long startPositionUs = playbackInfo.discontinuityStartPositionUs;
                                Object periodUid = periodId.periodUid;
                                PeriodInfo period = videoRenderer.period;
                                timeline.getPeriodByUid(periodUid, period);
                                // The position is relative to the window, not the period. For
                                // example, a start of 2,000,000 us in a period that begins 500,000
                                // us into its window gives 2,500,000 us.
                                position = startPositionUs + period.positionInWindowUs;
                            } else {
                                position = updateMsg.playbackInfo.discontinuityStartPositionUs;
                            }
                        }
                    } else {
                        // Long.MIN_VALUE + 1 together with index -1 is the value passed when there
                        // is no position discontinuity.
                        position = -9223372036854775807L;
                        index = -1;
                        positionDiscontinuity = false;
                    }
                    videoRenderer.pendingDiscontinuity = false;
                    videoRenderer.updatePlaybackInfo(updateMsg.playbackInfo, 1, positionDiscontinuity, videoRenderer.pendingDiscontinuityReason, position, index, false);
                }
                return;
            }
            case 16:
                ((MediaEventHandler) this.first).handle((DispatcherType) this.second);
                return;
            case 17: {
                MainActivity mainActivity = (MainActivity) this.first;
                PlaylistItem playlistItem = (PlaylistItem) this.second;
                PlayerView playerView = mainActivity.playerView;
                if (playerView == null) {
                    Checks.throwUninitialized("playerView");
                    throw null;
                }
                // Detaching and then reattaching the player makes the view bind to it afresh.
                playerView.setPlayer(null);
                PlayerView playerView2 = mainActivity.playerView;
                if (playerView2 == null) {
                    Checks.throwUninitialized("playerView");
                    throw null;
                }
                playerView2.setPlayer(mainActivity.player);
                VideoRenderer player = mainActivity.player;
                if (player != null) {
                    ArrayList holders = player.mediaSourceHolders;
                    String url = playlistItem.getStreamUrl();
                    int defaultFlags = MediaEntry.defaultFlags;
                    ClippingBuilder clippingBuilder = new ClippingBuilder();
                    SequenceIterator emptyIterator = ImmutableSequence.EMPTY_ITERATOR;
                    ObjectArrayView emptyList = ObjectArrayView.EMPTY;
                    List streamKeys = Collections.EMPTY_LIST;
                    SequenceIterator emptyIterator2 = ImmutableSequence.EMPTY_ITERATOR;
                    ObjectArrayView subtitles = ObjectArrayView.EMPTY;
                    LiveBuilder liveBuilder = new LiveBuilder();
                    RequestInfo requestInfo = RequestInfo.EMPTY;
                    // A null stream URL produces an entry with no local settings rather than a
                    // parse failure.
                    Uri uri = url != null ? Uri.parse(url) : null;
                    LocalSettings localSettings = uri != null
                            ? new LocalSettings(uri, null, null, streamKeys, subtitles, -9223372036854775807L)
                            : null;
                    ClippingSettings clippingSettings = new ClippingSettings(clippingBuilder);
                    LiveSettings liveSettings = new LiveSettings(liveBuilder);
                    MediaDetails mediaDetails = MediaDetails.EMPTY;
                    // The playlist always holds exactly one entry, with an empty media id.
                    ObjectArrayView mediaEntries = ImmutableSequence.of(new MediaEntry("", clippingSettings, localSettings, liveSettings, mediaDetails, requestInfo));
                    player.verifyApplicationThread();
                    ArrayList sources = new ArrayList<>();
                    for (int i = 0; i < mediaEntries.length; i++) {
                        sources.add(player.mediaSourceFactory.createMediaSource((MediaEntry) mediaEntries.get(i)));
                    }
                    player.verifyApplicationThread();
                    player.windowIndexOf(player.playbackInfo);
                    player.getCurrentPosition();
                    // This increment pairs with the decrement in case 15. The playback info update
                    // for this playlist change is only applied once the internal player
                    // acknowledges it.
                    player.pendingOperationAcks++;
                    // The previous playlist is dropped entirely. The loop rebuilds the holder list
                    // in the same order as the new sources.
                    holders.clear();
                    ArrayList sourceHolders = new ArrayList<>();
                    for (int i = 0; i < sources.size(); i++) {
                        SourceEntry sourceEntry = (SourceEntry) sources.get(i);
                        boolean lazyPreparation = player.useLazyPreparation;
                        SourceHolder sourceHolder = new SourceHolder(sourceEntry, lazyPreparation);
                        sourceHolders.add(sourceHolder);
                        Object uid = sourceHolder.uid;
                        MaskingSource maskingSource = sourceHolder.source;
                        holders.add(i, new PeriodHolder(uid, maskingSource));
                    }
                    ShuffleSequence shuffleSequence = player.shuffleOrder;
                    int size = sourceHolders.size();
                    // The new shuffle order is seeded from the old one's generator and sized to
                    // the new source count.
                    long nextLong = shuffleSequence.random.nextLong();
                    Random random = new Random(nextLong);
                    player.shuffleOrder = new ShuffleSequence(random).withLength(size);
                    ArrayTimeline playlistTimeline = new ArrayTimeline(holders, player.shuffleOrder);
                    int windowCount = playlistTimeline.windowCount;
                    if (!playlistTimeline.isEmpty() && -1 >= windowCount) {
                        throw new IllegalSeekException();
                    }
                    int firstWindowIndex = playlistTimeline.getFirstWindowIndex(player.shuffleModeEnabled);
                    PlaybackSnapshot masked = player.maskTimelineAndPosition(player.playbackInfo, playlistTimeline, player.getPeriodPosition(playlistTimeline, firstWindowIndex, -9223372036854775807L));
                    int playbackState = masked.playbackState;
                    // State 1 is kept as it is. An empty timeline, or a first window index at or
                    // past the window count, gives 4. Otherwise the state is 2.
                    if (playbackState == 1) {
                        playbackState = 1;
                    } else if (!playlistTimeline.isEmpty()) {
                        if (firstWindowIndex != -1) {
                            if (firstWindowIndex < windowCount) {
                                playbackState = 2;
                            } else {
                                playbackState = 4;
                            }
                        }
                    } else {
                        playbackState = 4;
                    }
                    PlaybackSnapshot updated = VideoRenderer.maskPlaybackState(masked, playbackState);
                    InternalPlayer internalPlayer = player.internalPlayer;
                    long startPositionUs = PlatformUtil.msToUs(-9223372036854775807L);
                    ShuffleSequence currentShuffleOrder = player.shuffleOrder;
                    internalPlayer.handler.obtainMessage(17, new MediaSourceListUpdate(sourceHolders, currentShuffleOrder, firstWindowIndex, startPositionUs)).sendToTarget();
                    // A discontinuity is flagged only when the period uid changes and the previous
                    // timeline was not empty.
                    player.updatePlaybackInfo(updated, 0, !player.playbackInfo.periodId.periodUid.equals(updated.periodId.periodUid) && !player.playbackInfo.timeline.isEmpty(), 4, player.getPositionUs(updated), -1, false);
                }
                VideoRenderer player2 = mainActivity.player;
                if (player2 != null) {
                    player2.prepare();
                }
                VideoRenderer player3 = mainActivity.player;
                if (player3 != null) {
                    player3.verifyApplicationThread();
                    player3.setPlayWhenReady(1, true);
                }
                return;
            }
            case 18: {
                MainActivity mainActivity = (MainActivity) this.first;
                LinkedHashMap linkedHashMap = (LinkedHashMap) this.second;
                ConcurrentHashMap concurrentHashMap = mainActivity.downloadRows;
                // The row map is cleared together with the views, so every key again maps to a row
                // that is currently shown.
                concurrentHashMap.clear();
                ViewGroup container = mainActivity.downloadItemsContainer;
                if (container == null) {
                    Checks.throwUninitialized("downloadItemsContainer");
                    throw null;
                }
                container.removeAllViews();
                LayoutInflater from = LayoutInflater.from(mainActivity);
                // Rows are added in the map's insertion order. Each row is keyed by its name, so a
                // later row with the same key replaces the map entry while both views stay shown.
                for (Map.Entry entry : (Set<Map.Entry>) linkedHashMap.entrySet()) {
                    String str = (String) entry.getKey();
                    Set pending = (Set) entry.getValue();
                    LinearLayout linearLayout2 = mainActivity.downloadItemsContainer;
                    if (linearLayout2 == null) {
                        Checks.throwUninitialized("downloadItemsContainer");
                        throw null;
                    }
                    View inflate = from.inflate(R.layout.item_download_row, (ViewGroup) linearLayout2, false);
                    // getClass() throws NullPointerException on a null view, failing fast when the
                    // layout lacks an expected child.
                    inflate.getClass();
                    View findViewById = inflate.findViewById(R.id.text_name);
                    findViewById.getClass();
                    TextView textView = (TextView) findViewById;
                    View findViewById2 = inflate.findViewById(R.id.text_status);
                    findViewById2.getClass();
                    TextView textView2 = (TextView) findViewById2;
                    View findViewById3 = inflate.findViewById(R.id.text_percent);
                    findViewById3.getClass();
                    DownloadRowViews rowViews = new DownloadRowViews(inflate, textView, textView2, (TextView) findViewById3);
                    textView.setText(str);
                    // An empty pending set means the item is done; any pending entries show it as
                    // queued.
                    textView2.setText(mainActivity.getString(pending.isEmpty() ? R.string.download_status_done : R.string.download_status_queued));
                    ViewGroup linearLayout3 = mainActivity.downloadItemsContainer;
                    if (linearLayout3 == null) {
                        Checks.throwUninitialized("downloadItemsContainer");
                        throw null;
                    }
                    linearLayout3.addView(inflate);
                    concurrentHashMap.put(str, rowViews);
                }
                View linearLayout4 = mainActivity.downloadItemsContainer;
                if (linearLayout4 == null) {
                    Checks.throwUninitialized("downloadItemsContainer");
                    throw null;
                }
                ViewParent parent = linearLayout4.getParent();
                ScrollView scrollView = parent instanceof ScrollView ? (ScrollView) parent : null;
                if (scrollView != null) {
                    // Deferred to a later message on the scroll view's queue, because addView does
                    // not update the container's height right away.
                    scrollView.post(new DispatchTask(scrollView, mainActivity, (byte) 19));
                }
                return;
            }
            case 19: {
                View scrollView2 = (ScrollView) this.first;
                View linearLayout5 = ((MainActivity) this.second).downloadItemsContainer;
                if (linearLayout5 == null) {
                    Checks.throwUninitialized("downloadItemsContainer");
                    throw null;
                }
                // The scrollbar is shown only when the content is taller than the viewport.
                scrollView2.setVerticalScrollBarEnabled(linearLayout5.getHeight() > scrollView2.getHeight());
                return;
            }
            case 20: {
                SourceLoader sourceLoader = (SourceLoader) this.first;
                Source source = (Source) this.second;
                // The load result is stored in pendingResult, using the loader's current config
                // and 0 as the last argument.
                sourceLoader.pendingResult.set(sourceLoader.load(source, sourceLoader.config, 0));
                return;
            }
            case 21:
                ((ItemConsumer) this.first).accept((LoadEvent) this.second);
                return;
            case 22: {
                ConnectivityTracker connectivityTracker = (ConnectivityTracker) this.first;
                Context context = (Context) this.second;
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                // Receiver kind 3 is what later dispatches network changes for this tracker.
                context.registerReceiver(new NetworkReceiver(connectivityTracker, (byte) 3), intentFilter);
                return;
            }
            case 23: {
                NetworkReceiver networkReceiver = (NetworkReceiver) this.first;
                Context context = (Context) this.second;
                ConnectivityTracker connectivityTracker = (ConnectivityTracker) networkReceiver.tracker;
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
                // Maps the active network to a network type; 0 when it cannot be determined.
                resolved: {
                    unknown: {
                        if (connectivityManager != null) {
                            NetworkInfo activeNetworkInfo;
                            try {
                                activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                            } catch (SecurityException e) {
                                // A missing permission is treated like having no connectivity
                                // manager: the type becomes 0.
                                break unknown;
                            }
                            if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
                                // A connection that is absent or not connected reports 1, which is
                                // distinct from 0, the value used when the type cannot be
                                // determined.
                                networkType = 1;
                                break resolved;
                            }
                            int type = activeNetworkInfo.getType();
                            if (type != 0) {
                                if (type == 1) {
                                    networkType = 2;
                                    break resolved;
                                }
                                if (type != 4 && type != 5) {
                                    if (type != 6) {
                                        if (type != 9) {
                                            networkType = 8;
                                            break resolved;
                                        }
                                        networkType = 7;
                                        break resolved;
                                    }
                                    networkType = 5;
                                    break resolved;
                                }
                            }
                            // Reached for a connected network whose getType() is 0, 4 or 5.
                            // Subtypes 3 to 12, 14, 15 and 17 keep networkType at 4. Unlisted
                            // subtypes give 6. Subtype 20 gives 9 only on API 29 and above; on
                            // older versions it falls through to 0.
                            switch (activeNetworkInfo.getSubtype()) {
                                case 1:
                                case 2:
                                    networkType = 3;
                                    break resolved;
                                case 3:
                                case 4:
                                case 5:
                                case 6:
                                case 7:
                                case 8:
                                case 9:
                                case 10:
                                case 11:
                                case 12:
                                case 14:
                                case 15:
                                case 17:
                                    break resolved;
                                case 13:
                                    networkType = 5;
                                    break resolved;
                                case 18:
                                    networkType = 2;
                                    break resolved;
                                case 20:
                                    if (Build.VERSION.SDK_INT >= 29) {
                                        networkType = 9;
                                        break resolved;
                                    }
                                    break;
                                default:
                                    networkType = 6;
                                    break resolved;
                            }
                        }
                    }
                    networkType = 0;
                }
                // On API 31 and above, type 5 is not reported here when the callback registers
                // successfully. It is reported directly only if registration throws a
                // RuntimeException.
                if (Build.VERSION.SDK_INT >= 31 && networkType == 5) {
                    try {
                        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
                        DisplayInfoCallback displayInfoCallback = new DisplayInfoCallback(connectivityTracker);
                        telephonyManager.registerTelephonyCallback((Executor) connectivityTracker.executor, displayInfoCallback);
                        telephonyManager.unregisterTelephonyCallback(displayInfoCallback);
                    } catch (RuntimeException e) {
                        connectivityTracker.updateNetworkType(5);
                    }
                } else {
                    connectivityTracker.updateNetworkType(networkType);
                }
                return;
            }
            case 24: {
                PlayerView playerView3 = (PlayerView) this.first;
                Bitmap bitmap = (Bitmap) this.second;
                int i7 = PlayerView.L;
                playerView3.d(bitmap);
                return;
            }
            case 25: {
                Broadcaster broadcaster = (Broadcaster) this.first;
                Payload payload = (Payload) this.second;
                // Listeners are notified while holding the lock, so changes to the list made under
                // the same lock cannot interleave with delivery.
                synchronized (broadcaster.lock) {
                    ArrayList listeners = broadcaster.listeners;
                    int size = listeners.size();
                    for (int i = 0; i < size; i++) {
                        ((Listener) listeners.get(i)).onEvent(payload, false);
                    }
                }
                return;
            }
            case 26:
                ((FrameRenderer) this.first).render((FrameData) this.second);
                return;
            case 27:
                ((FontCallback) this.first).onTypefaceReady((Typeface) this.second);
                return;
            case 28: {
                SurfaceHolderImpl surfaceHolderImpl = (SurfaceHolderImpl) this.first;
                SurfaceTexture surfaceTexture = (SurfaceTexture) this.second;
                int instanceCount = SurfaceHolderImpl.instanceCount;
                SurfaceTexture surfaceTexture2 = surfaceHolderImpl.surfaceTexture;
                Surface surface = surfaceHolderImpl.surface;
                // The new surface is published to every listener before the old texture and
                // surface are released, so players switch away from them first.
                Surface surface2 = new Surface(surfaceTexture);
                surfaceHolderImpl.surfaceTexture = surfaceTexture;
                surfaceHolderImpl.surface = surface2;
                for (PlayerComponentListener listener : (CopyOnWriteArrayList<PlayerComponentListener>) surfaceHolderImpl.listeners) {
                    listener.player.setVideoSurface(surface2);
                }
                if (surfaceTexture2 != null) {
                    surfaceTexture2.release();
                }
                if (surface != null) {
                    surface.release();
                }
                return;
            }
            // Every kind not matched above ends up here, including negative values and values
            // above 28.
            default: {
                AudioRouteMonitor audioRouteMonitor = (AudioRouteMonitor) this.first;
                TrackEvent trackEvent = (TrackEvent) this.second;
                ((PlayerEventListener) audioRouteMonitor.owner).handleEvent(trackEvent, 3);
                return;
            }
        }
    }
}

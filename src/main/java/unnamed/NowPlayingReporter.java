/*
 * Coroutine body for two remote commands, chosen by the mode byte fixed at construction. Mode 0
 * clears the image caches, drops the current playlist, replies ok and refreshes the activity. Any
 * other mode builds a snapshot of the current playlist item and the player state. It sends that
 * snapshot as a now_playing_update over the web socket if one exists, then replies ok, or error
 * with the exception message. create copies the fields into a fresh instance with a new
 * continuation, and invoke runs that copy's body at once.
 */
package unnamed;

import android.media.AudioManager;

import androidx.media3.exoplayer.ExoPlayer;

import com.bumptech.glide.Glide;
import com.bumptech.glide.util.Util;
import com.elradex.player.MainActivity;

import java.util.Collections;

import kotlin.Pair;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class NowPlayingReporter extends SuspendLambda implements Function2<Object, Object, Object> {

    /**
     * 0 selects the cache-clearing body. Any other value selects the now-playing report, and
     * create turns it into 1.
     */
    public final byte mode;

    public final CommandHandler handler;

    public final String id;

    public final String command;

    public NowPlayingReporter(CommandHandler handler, String id, String command, Continuation continuation, byte mode) {
        super(2, continuation);
        this.mode = mode;
        this.handler = handler;
        this.id = id;
        this.command = command;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Stays 0 unless the item is a video and a player exists.
        long positionMs = 0;
        switch (mode) {
            case 0:
                // Rethrows if the coroutine resumed with a failure, before any side effect
                // happens.
                ResultKt.throwOnFailure(result);
                try {
                    Glide glide = Glide.get(handler.host.activity.getApplicationContext());
                    // clearMemory must run on the main thread. Off it, this assertion throws, the
                    // catch swallows the exception, and the command carries on without clearing.
                    Util.assertMainThread();
                    // Empties the memory cache, the bitmap pool and the array pool entirely.
                    glide.clearMemory();
                } catch (Exception unused) {
                    // Ignored
                }
                // Runs after the catch, so the playlist is dropped even when clearing the caches
                // failed.
                handler.host.activity.currentPlaylist = null;
                CommandHandler.sendCommandResultWithDefaults(handler, this.id, this.command, "ok", null, Collections.singletonMap("wipedConfig", Boolean.FALSE), 40);
                handler.host.activity.refreshState(true, false);
                return Unit.INSTANCE;
            default:
                ResultKt.throwOnFailure(result);
                try {
                    MainActivity activity = this.handler.host.activity;
                    int currentIndex = activity.currentIndex;
                    // getOrNull yields null for an index out of range. In that case nothing is
                    // sent, but ok is still reported.
                    PlaylistItem playlistItem = CollectionsKt.getOrNull(activity.playlistItems, currentIndex);
                    if (playlistItem != null) {
                        // The match is case-sensitive, so a type of "VIDEO" is treated as
                        // non-video.
                        boolean isVideo = StringsKt.contains(playlistItem.getType(), "video", false);
                        if (isVideo) {
                            ExoPlayer exoPlayer = activity.exoPlayer;
                            if (exoPlayer != null) {
                                positionMs = exoPlayer.getCurrentPosition();
                            }
                        }
                        ExoPlayer player;
                        // A video with a player uses the player's duration. Otherwise the item's
                        // duration is multiplied by 1000 in long arithmetic, so for example 30
                        // becomes 30000.
                        long durationMs = (!isVideo || (player = activity.exoPlayer) == null) ? playlistItem.getDuration() * 1000L : player.getDuration();
                        WebSocketManager webSocketManager = activity.webSocketManager;
                        // Without a socket the report is skipped, but the command still succeeds.
                        if (webSocketManager != null) {
                            Integer index = Integer.valueOf(currentIndex);
                            String type = playlistItem.getType();
                            String remoteUrl = playlistItem.getRemoteUrl();
                            // Prefers the remote URL and falls back to the item's url. The name
                            // and display mode default to "" and "contain".
                            if (remoteUrl == null) {
                                remoteUrl = playlistItem.getUrl();
                            }
                            String displayName = playlistItem.getDisplayName();
                            if (displayName == null) {
                                displayName = "";
                            }
                            String displayMode = playlistItem.getDisplayMode();
                            if (displayMode == null) {
                                displayMode = "contain";
                            }
                            Integer rotation = Integer.valueOf(activity.rotationDegrees);
                            Integer duration = Integer.valueOf(playlistItem.getDuration());
                            Long position = Long.valueOf(positionMs);
                            Long totalDuration = Long.valueOf(durationMs);
                            Boolean paused = activity.playbackPaused;
                            // Muted means the music stream volume is exactly 0.
                            Boolean muted = this.handler.host.getAudioManager().getStreamVolume(AudioManager.STREAM_MUSIC) == 0;
                            BrightnessReader brightnessReader = activity.displayController;
                            if (brightnessReader == null) {
                                // An uninitialized display controller throws here. The catch below
                                // turns that into an error reply, so nothing is sent.
                                Intrinsics.throwUninitializedPropertyAccessException("displayController");
                                throw null;
                            }
                            webSocketManager.send("now_playing_update", null, MapsKt.mapOf(new Pair[]{new Pair("index", index), new Pair("mediaType", type), new Pair("url", remoteUrl), new Pair("displayName", displayName), new Pair("displayMode", displayMode), new Pair("rotation", rotation), new Pair("duration", duration), new Pair("positionMs", position), new Pair("durationMs", totalDuration), new Pair("paused", paused), new Pair("muted", muted), new Pair("brightness", Integer.valueOf(brightnessReader.getBrightness())), new Pair("sentAt", Long.valueOf(System.currentTimeMillis()))}));
                        }
                    }
                    CommandHandler.sendCommandResultWithDefaults(this.handler, this.id, this.command, "ok", null, null, 56);
                } catch (Exception e) {
                    // Any exception raised while building or sending the report becomes an error
                    // result that carries its message.
                    CommandHandler.sendCommandResultWithDefaults(this.handler, this.id, this.command, "error", e.getMessage(), null, 48);
                }
                return Unit.INSTANCE;
        }
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        // Keeps the body selection: mode 0 stays 0, and every other mode becomes 1.
        switch (mode) {
            case 0:
                return new NowPlayingReporter(this.handler, this.id, this.command, continuation, (byte) 0);
            default:
                return new NowPlayingReporter(this.handler, this.id, this.command, continuation, (byte) 1);
        }
    }

    /**
     * The second argument is the completion; the first is passed to create, which does not use it.
     * The body runs synchronously with Unit as the resume value, and Unit is returned.
     */
    @Override
    public final Object invoke(Object first, Object second) {
        Unit unit = Unit.INSTANCE;
        Continuation completion = (Continuation) second;
        switch (mode) {
            case 0:
                ((NowPlayingReporter) create(first, completion)).invokeSuspend(unit);
                return unit;
            default:
                ((NowPlayingReporter) create(first, completion)).invokeSuspend(unit);
                return unit;
        }
    }
}

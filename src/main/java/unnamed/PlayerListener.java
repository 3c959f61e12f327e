/*
 * Extends the media3 AnalyticsListener with extra player callbacks. Each one is a default method
 * with an empty body, so an implementer overrides only the ones it needs.
 */
package unnamed;

import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.Tracks;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.analytics.AnalyticsListener.EventTime;

public interface PlayerListener extends AnalyticsListener {
    /**
     * This takes Player.Events, while onMetadataUpdated below takes AnalyticsListener.Events
     * together with the player.
     */
    default public void onEvents(Player.Events event) {
    }

    default public void onMediaItemChanged(MediaItem mediaItem) {
    }

    default public void onRepeatModeChanged(int repeatMode) {}

    default public void onTrackInfoChanged(Tracks tracks) {}

    default public void onPlayerError(PlaybackException playbackError) {}

    default public void onTrackSelected(EventTime eventTime, Tracks tracks) {
    }

    default public void onProgress(EventTime eventTime, int progressUnits, long elapsed) {

    }

    default public void onMessage(EventTime eventTime, String message) {

    }

    default public void onMetadataUpdated(Player player, AnalyticsListener.Events events) {

    }
}

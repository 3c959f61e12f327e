package unnamed;

/**
 * Every callback defaults to a no-op, so implementers override only the events they handle.
 */
public interface PlayerListener {
    default public void onEvents(Event event) {
    }

    default public void onMediaItemChanged(MediaItemChange change) {
    }

    default public void onRepeatModeChanged(int repeatMode) {}

    default public void onTrackInfoChanged(TrackInfo trackInfo) {}

    default public void onPlayerError(PlayerError playbackError) {}

    default public void onTrackSelected(PlayerTrack playerTrack, TrackInfo trackInfo) {
    }

    default public void onProgress(PlayerTrack playerTrack, int progressUnits, long elapsed) {

    }

    default public void onMessage(PlayerTrack playerTrack, String message) {

    }

    default public void onMetadataUpdated(VideoRenderer videoRenderer, MetadataUpdates metadataUpdates) {

    }
}

/*
 * Runnable that reports one video-related analytics event, chosen by kind, through the
 * PlaybackAnalytics reached from source.callbacks.surfaceOwner. Each typed constructor fixes kind:
 * the (int, long) one sets 2, the (long, int) one sets 3, and the Header one sets 5. The generic
 * constructor takes kind from the caller.
 */
package unnamed;

import androidx.media3.exoplayer.analytics.AnalyticsListener;

public final class RequestRunnable implements Runnable {
    public final byte kind;
    public final EventHost source;

    public RequestRunnable(EventHost source, int droppedFrames, long elapsedMs) {
        this.kind = (byte) 2;
        this.source = source;
    }

    @Override
    public final void run() {
        // Kind 0 sends codec error, 1 decoder released, 2 dropped frames, 3 frame processing
        // offset and 4 enabled. Any other kind, including the 5 set by the Header constructor,
        // sends input format changed.
        switch (this.kind) {
            case 0: {
                SurfaceCallbacks surfaceCallbacks = source.callbacks;
                PlaybackAnalytics analytics = surfaceCallbacks.surfaceOwner.analytics;
                analytics.sendEvent(analytics.readingPeriodEventTime(), AnalyticsListener.EVENT_VIDEO_CODEC_ERROR, new EventNotifier((byte) 15));
                return;
            }
            case 1: {
                SurfaceCallbacks surfaceCallbacks = source.callbacks;
                PlaybackAnalytics analytics = surfaceCallbacks.surfaceOwner.analytics;
                analytics.sendEvent(analytics.readingPeriodEventTime(), AnalyticsListener.EVENT_VIDEO_DECODER_RELEASED, new EventInvoker((byte) 5));
                return;
            }
            case 2: {
                SurfaceCallbacks surfaceCallbacks = source.callbacks;
                PlaybackAnalytics analytics = surfaceCallbacks.surfaceOwner.analytics;
                // Dropped frames and processing offset (kind 3) are timed against the playing
                // period; the other kinds use the reading period's event time.
                analytics.sendEvent(analytics.eventTimeFor((MediaPeriodId) analytics.periodQueue.playingPeriod), AnalyticsListener.EVENT_DROPPED_VIDEO_FRAMES, new EventInvoker((byte) 21));
                return;
            }
            case 3: {
                SurfaceCallbacks surfaceCallbacks = source.callbacks;
                PlaybackAnalytics analytics = surfaceCallbacks.surfaceOwner.analytics;
                analytics.sendEvent(analytics.eventTimeFor((MediaPeriodId) analytics.periodQueue.playingPeriod), AnalyticsListener.EVENT_VIDEO_FRAME_PROCESSING_OFFSET, new EventInvoker((byte) 22));
                return;
            }
            case 4: {
                SurfaceCallbacks surfaceCallbacks = source.callbacks;
                PlaybackAnalytics analytics = surfaceCallbacks.surfaceOwner.analytics;
                analytics.sendEvent(analytics.readingPeriodEventTime(), AnalyticsListener.EVENT_VIDEO_ENABLED, new EventNotifier((byte) 1));
                return;
            }
            default: {
                SurfaceCallbacks surfaceCallbacks = source.callbacks;
                PlaybackAnalytics analytics = surfaceCallbacks.surfaceOwner.analytics;
                analytics.sendEvent(analytics.readingPeriodEventTime(), AnalyticsListener.EVENT_VIDEO_INPUT_FORMAT_CHANGED, new EventInvoker((byte) 27));
                return;
            }
        }
    }

    public RequestRunnable(EventHost source, long totalProcessingOffsetUs, int frameCount) {
        this.kind = (byte) 3;
        this.source = source;
    }

    /**
     * Callers pass the kind directly, for example 0, 1 or 4, which have no typed constructor.
     */
    public RequestRunnable(EventHost source, Object unused, byte kind) {
        this.kind = kind;
        this.source = source;
    }

    public RequestRunnable(EventHost source, Header header, MediaEventInfo eventInfo) {
        this.kind = (byte) 5;
        this.source = source;
    }
}

package unnamed;

/**
 * Posts one analytics event chosen by kind. Each constructor only selects the kind; source is the
 * only argument kept.
 */
public final class RequestRunnable implements Runnable {
    public final byte kind;
    public final EventHost source;

    /**
     * Kind 2 sends event 1018, timed from the playing period.
     */
    public RequestRunnable(EventHost source, int droppedFrames, long elapsedMs) {
        this.kind = (byte) 2;
        this.source = source;
    }

    @Override
    public final void run() {
        EventHost source = this.source;
        switch (this.kind) {
            case 0:
                SurfaceCallbacks surfaceCallbacks = source.callbacks;
                PlaybackAnalytics analytics = surfaceCallbacks.surfaceOwner.analytics;
                analytics.sendEvent(analytics.readingPeriodEventTime(), 1030, new EventNotifier((byte) 15));
                return;
            case 1:
                SurfaceCallbacks surfaceCallbacks2 = source.callbacks;
                PlaybackAnalytics analytics2 = surfaceCallbacks2.surfaceOwner.analytics;
                analytics2.sendEvent(analytics2.readingPeriodEventTime(), 1019, new EventInvoker((byte) 5));
                return;
            case 2:
                SurfaceCallbacks surfaceCallbacks3 = source.callbacks;
                PlaybackAnalytics analytics3 = surfaceCallbacks3.surfaceOwner.analytics;
                // Cases 2 and 3 take their event time from the playing period; all others use the
                // reading period.
                analytics3.sendEvent(analytics3.eventTimeFor((MediaPeriodId) analytics3.periodQueue.playingPeriod), 1018, new EventInvoker((byte) 21));
                return;
            case 3:
                SurfaceCallbacks surfaceCallbacks4 = source.callbacks;
                PlaybackAnalytics analytics4 = surfaceCallbacks4.surfaceOwner.analytics;
                analytics4.sendEvent(analytics4.eventTimeFor((MediaPeriodId) analytics4.periodQueue.playingPeriod), 1021, new EventInvoker((byte) 22));
                return;
            case 4:
                SurfaceCallbacks surfaceCallbacks5 = source.callbacks;
                PlaybackAnalytics analytics5 = surfaceCallbacks5.surfaceOwner.analytics;
                analytics5.sendEvent(analytics5.readingPeriodEventTime(), 1015, new EventNotifier((byte) 1));
                return;
            default:
                SurfaceCallbacks surfaceCallbacks6 = source.callbacks;
                PlaybackAnalytics analytics6 = surfaceCallbacks6.surfaceOwner.analytics;
                analytics6.sendEvent(analytics6.readingPeriodEventTime(), 1017, new EventInvoker((byte) 27));
                return;
        }
    }

    /**
     * Kind 3 sends event 1021, timed from the playing period.
     */
    public RequestRunnable(EventHost source, long totalProcessingOffsetUs, int frameCount) {
        this.kind = (byte) 3;
        this.source = source;
    }

    /**
     * The caller supplies kind directly; any value not in 0–4 falls to the default, event 1017.
     */
    public RequestRunnable(EventHost source, Object unused, byte kind) {
        this.kind = kind;
        this.source = source;
    }

    /**
     * Kind 5 reaches the default branch and sends event 1017.
     */
    public RequestRunnable(EventHost source, Header header, MediaEventInfo eventInfo) {
        this.kind = (byte) 5;
        this.source = source;
    }
}

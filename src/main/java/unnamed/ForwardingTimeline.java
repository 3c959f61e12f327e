/*
 * Wraps another Timeline and answers each query by delegating to it unchanged. Window and period
 * counts and first, last, next and previous window navigation are final, so subclasses cannot
 * alter them. Period lookup, period uids and window lookup stay overridable, so a subclass can
 * adjust what those return while everything else still comes from the wrapped timeline.
 */
package unnamed;

import androidx.media3.common.Timeline;
import androidx.media3.common.Timeline.Period;
import androidx.media3.common.Timeline.Window;

public abstract class ForwardingTimeline extends Timeline {
    /**
     * Wrapped timeline that every override forwards to; it is set once in the constructor.
     */
    public final Timeline timeline;

    public ForwardingTimeline(Timeline timeline) {
        this.timeline = timeline;
    }

    @Override // androidx.media3.common.Timeline
    public final int getFirstWindowIndex(boolean shuffle) {
        return this.timeline.getFirstWindowIndex(shuffle);
    }

    @Override // androidx.media3.common.Timeline
    public int getIndexOfPeriod(Object uid) {
        return this.timeline.getIndexOfPeriod(uid);
    }

    @Override // androidx.media3.common.Timeline
    public final int getLastWindowIndex(boolean shuffle) {
        return this.timeline.getLastWindowIndex(shuffle);
    }

    @Override // androidx.media3.common.Timeline
    public final int getNextWindowIndex(int windowIndex, int repeatMode, boolean shuffle) {
        return this.timeline.getNextWindowIndex(windowIndex, repeatMode, shuffle);
    }

    /**
     * The wrapped timeline fills the caller's Period holder. An override can call this and then
     * adjust the fields of the returned object.
     */
    @Override // androidx.media3.common.Timeline
    public Period getPeriod(int periodIndex, Period period, boolean setIds) {
        return this.timeline.getPeriod(periodIndex, period, setIds);
    }

    @Override // androidx.media3.common.Timeline
    public final int getPeriodCount() {
        return this.timeline.getPeriodCount();
    }

    @Override // androidx.media3.common.Timeline
    public final int getPreviousWindowIndex(int windowIndex, int repeatMode, boolean shuffle) {
        return this.timeline.getPreviousWindowIndex(windowIndex, repeatMode, shuffle);
    }

    @Override // androidx.media3.common.Timeline
    public Object getUidOfPeriod(int periodIndex) {
        return this.timeline.getUidOfPeriod(periodIndex);
    }

    /**
     * The wrapped timeline fills the caller's Window holder, using the given default-position
     * projection.
     */
    @Override // androidx.media3.common.Timeline
    public Window getWindow(int windowIndex, Window window, long defaultPositionProjectionUs) {
        return this.timeline.getWindow(windowIndex, window, defaultPositionProjectionUs);
    }

    @Override // androidx.media3.common.Timeline
    public final int getWindowCount() {
        return this.timeline.getWindowCount();
    }
}

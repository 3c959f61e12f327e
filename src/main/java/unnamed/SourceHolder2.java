package unnamed;

/**
 * Wraps one TrackSource, whose reference is fixed at construction.
 */
public final class SourceHolder2 implements SourceHolder {
    public final TrackSource source;

    public SourceHolder2(TrackSource source) {
        this.source = source;
    }
}

package unnamed;

/**
 * JobState subclass that only forwards its boolean to the JobState constructor.
 */
public final class BooleanHolder extends JobState {
    public BooleanHolder(boolean value) {
        super(value);
    }
}

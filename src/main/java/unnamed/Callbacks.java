package unnamed;

/**
 * Optional callbacks; every method does nothing by default.
 */
public interface Callbacks {

    /**
     * Shared instance for callers that need a non-null Callbacks; since every default does
     * nothing, implementers override only the hooks they use.
     */
    Callbacks EMPTY = new EmptyCallbacks();

    /**
     * Invoked when an event fires.
     *
     * @param e the event that occurred.
     */
    default void onEvent(Event e) {
    }

    default void onShow() {
    }

    default void onHide() {
    }

    default void onDismiss() {
    }
}

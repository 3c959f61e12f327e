package unnamed;

/** An event passed to Callbacks.onEvent. */
public interface Event {
}

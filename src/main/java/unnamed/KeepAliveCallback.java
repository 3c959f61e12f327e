package unnamed;

/** Runs when the timer of a kept-alive app item fires. */
public interface KeepAliveCallback {
    void run();
}

package unnamed;

/** A step AppWebViewManager runs when an app item is ready or its time is up. */
public interface AppCallback {
    void run();
}

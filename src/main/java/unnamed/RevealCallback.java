package unnamed;

/** Runs the caller's ready callback once the app item has been revealed. */
public final class RevealCallback implements AppCallback {
    public final AppCallback onReady;
    public final byte kind;

    public RevealCallback(AppCallback onReady, byte kind) {
        this.onReady = onReady;
        this.kind = kind;
    }

    @Override
    public final void run() {
        this.onReady.run();
    }
}

package unnamed;

/** Posts a {@link RevealCallback} to the main thread. */
public final class RevealTask implements Runnable {
    public final RevealCallback callback;
    public final byte kind;

    public RevealTask(RevealCallback callback, byte kind) {
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public final void run() {
        this.callback.run();
    }
}

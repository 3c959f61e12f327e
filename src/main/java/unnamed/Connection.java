package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

public final class Connection {

    public final PrefetchRequest cancellable;
    public final Handler2 handler;
    public final AtomicBoolean isAlive;

    public Connection(PrefetchRequest cancellable, Handler2 handler) {
        this.cancellable = cancellable;
        this.handler = handler;
        // Every connection starts alive; the atomic flag can be read and cleared from any thread.
        this.isAlive = new AtomicBoolean(true);
    }
}

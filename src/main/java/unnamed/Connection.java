package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class Connection {

    public final DownloadRequest request;
    public final Function1<String, Unit> handler;
    public final AtomicBoolean active;

    public Connection(DownloadRequest request, Function1<String, Unit> handler) {
        this.request = request;
        this.handler = handler;
        // Every connection starts alive; the atomic flag can be read and cleared from any thread.
        this.active = new AtomicBoolean(true);
    }

    /**
     * The request this connection downloads.
     */
    public final DownloadRequest getRequest() {
        return this.request;
    }

    /**
     * The side that ends the connection: cancel(requestId) hands the id to the completion handler.
     */
    public final Connection getClient() {
        return this;
    }

    public final void cancel(String requestId) {
        this.handler.invoke(requestId);
    }
}

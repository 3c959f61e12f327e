/*
 * Receives the outcome of loading emoji metadata and completes setup of the compat core held by
 * host. On success it builds the glyph processor and marks loading as succeeded. It then hands the
 * waiting init callbacks to the main thread; on failure it forwards the error.
 */
package unnamed;

import android.os.Build;

import androidx.emoji2.text.EmojiCompat;

import java.util.ArrayList;
import java.util.concurrent.locks.ReadWriteLock;

public final class ObserverSubscriber extends CacheFlags {
    public final ProcessorHost host;

    public ObserverSubscriber(ProcessorHost host) {
        this.host = host;
    }

    @Override
    public final void onError(Throwable throwable) {
        this.host.compat.onLoadFailed(throwable);
    }

    @Override
    public final void onSubscribe(MetadataRepository repository) {
        host.metadata = repository;
        CompatCore core = host.compat;
        // The exclusion set comes from the API 34 source on UPSIDE_DOWN_CAKE and later, and from
        // the legacy source below that.
        host.processor = new GlyphProcessor(host.metadata, core.spanFactory, core.glyphChecker, Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE ? ExclusionsApi34.getExclusions() : ExclusionsLegacy.getExclusions());
        // Callbacks are moved out and cleared under the write lock, so each one is dispatched
        // once. They then run through the main handler, after the lock is released.
        ArrayList callbacks = new ArrayList();
        ((ReadWriteLock) core.initLock).writeLock().lock();
        try {
            core.loadState = EmojiCompat.LOAD_STATE_SUCCEEDED;
            callbacks.addAll(core.initCallbacks);
            core.initCallbacks.clear();
        } finally {
            ((ReadWriteLock) core.initLock).writeLock().unlock();
        }
        core.mainHandler.post(new CallbackDispatcher(callbacks, core.loadState, null));
    }
}

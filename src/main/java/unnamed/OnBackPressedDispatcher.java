/*
 * Routes a back press to the most recently added enabled callback. When none is enabled, it runs a
 * fallback Runnable. On API 33 and later it keeps the platform back callback registered only while
 * some callback is enabled. When the chosen callback's FragmentHost has its own back callback
 * enabled, the press pops that host's top back stack entry; otherwise the host's own dispatcher
 * handles it. hasEnabledCallbacks changes only in updateEnabledCallbacks, so that method must run
 * after any callback's enabled flag changes.
 */
package unnamed;

import android.os.Build;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ListIterator;

/**
 * Back is handled by the last enabled callback in onBackPressedCallbacks; fallbackOnBackPressed runs
 * when none is enabled. On API 33+, onBackInvokedCallback is registered with invokedDispatcher only
 * while some callback is enabled.
 */
public final class OnBackPressedDispatcher {
    public final CallbackDeque onBackPressedCallbacks;
    public final Runnable fallbackOnBackPressed;
    public OnBackInvokedDispatcher invokedDispatcher;
    public OnBackInvokedCallback onBackInvokedCallback;
    public BackCallback inProgressCallback;
    public boolean backInvokedCallbackRegistered;
    public boolean hasEnabledCallbacks;

    public OnBackPressedDispatcher(Runnable fallbackOnBackPressed) {
        this.fallbackOnBackPressed = fallbackOnBackPressed;
        this.onBackPressedCallbacks = new CallbackDeque();
        // Below API 33 onBackInvokedCallback stays null, which makes
        // updateBackInvokedCallbackState do nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            OnBackInvokedCallback callback;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                // API 34 and later builds the platform callback from four handlers; API 33 builds
                // it from a single action handler.
                callback = BackCallbackFactory.INSTANCE.createCallback(
                        new BackProgressHandler(this, (byte) 0),
                        new BackProgressHandler(this, (byte) 1),
                        new BackActionHandler(this, (byte) 0),
                        new BackActionHandler(this, (byte) 1));
            } else {
                callback = BackInvokedApi.INSTANCE.createCallback(new BackActionHandler(this, (byte) 2));
            }
            this.onBackInvokedCallback = callback;
        }
    }

    public final void onBackPressed() {
        // The iterator starts at the end and walks backward, so the most recently added enabled
        // callback wins. For example, with [A enabled, B disabled], A handles the press.
        ListIterator listIterator = this.onBackPressedCallbacks.listIterator(this.onBackPressedCallbacks.getSize());
        BackCallback candidate;
        while (true) {
            if (!listIterator.hasPrevious()) {
                candidate = null;
                break;
            }
            candidate = (BackCallback) listIterator.previous();
            if (candidate.isEnabled) {
                break;
            }
        }
        BackCallback topCallback = candidate;
        // inProgressCallback is cleared before any dispatch, whichever path follows.
        this.inProgressCallback = null;
        if (topCallback != null) {
            FragmentHost host = topCallback.host;
            // Pending actions are flushed before host.backCallback.isEnabled is read below.
            host.execPendingActions(true);
            if (host.backCallback.isEnabled) {
                host.execPendingActions(false);
                host.ensureExecReady(true);
                ArrayList records = host.tmpRecords;
                ArrayList isPop = host.tmpIsPop;
                ArrayList backStack = host.backStack;
                // Only the top entry is popped: with 3 entries index is 2, and the loop removes
                // index 2 alone.
                int index = (backStack == null || backStack.isEmpty()) ? -1 : host.backStack.size() - 1;
                if (index >= 0) {
                    int i = host.backStack.size() - 1;
                    // Popped entries go into the shared tmp lists, each marked as a pop with TRUE.
                    while (i >= index) {
                        records.add((BackStackEntry) host.backStack.remove(i));
                        isPop.add(Boolean.TRUE);
                        i--;
                    }
                    // cleanupExec runs on both success and failure. A failure is rethrown after
                    // cleanup.
                    host.executingActions = true;
                    try {
                        host.executeOps(host.tmpRecords, host.tmpIsPop);
                        host.cleanupExec();
                    } catch (Throwable thrown) {
                        host.cleanupExec();
                        throw thrown;
                    }
                }
                // Recomputed because the back stack has just shrunk.
                host.updateBackCallbackEnabled();
                ((HashMap) host.store.activeMap).values().removeAll(Collections.singleton(null));
                return;
            }
            // The host's own back callback is disabled, so the press goes on to the host's nested
            // dispatcher.
            host.dispatcher.onBackPressed();
            return;
        }
        // Reached only when no callback in the deque is enabled.
        this.fallbackOnBackPressed.run();
    }

    /**
     * Registers onBackInvokedCallback at PRIORITY_DEFAULT when shouldBeRegistered is set, unregisters it
     * when cleared; backInvokedCallbackRegistered records registration so neither call repeats.
     * Does nothing until invokedDispatcher and onBackInvokedCallback are set.
     */
    public final void updateBackInvokedCallbackState(boolean shouldBeRegistered) {
        OnBackInvokedDispatcher onBackInvokedDispatcher = this.invokedDispatcher;
        if (onBackInvokedDispatcher != null) {
            OnBackInvokedCallback onBackInvokedCallback = this.onBackInvokedCallback;
            if (onBackInvokedCallback != null) {
                boolean registered = this.backInvokedCallbackRegistered;
                BackInvokedApi api = BackInvokedApi.INSTANCE;
                if (shouldBeRegistered) {
                    if (!registered) {
                        api.register(onBackInvokedDispatcher, OnBackInvokedDispatcher.PRIORITY_DEFAULT, onBackInvokedCallback);
                        this.backInvokedCallbackRegistered = true;
                    }
                } else if (registered) {
                    api.unregister(onBackInvokedDispatcher, onBackInvokedCallback);
                    this.backInvokedCallbackRegistered = false;
                }
            }
        }
    }

    /**
     * Sets hasEnabledCallbacks to whether any callback is enabled, stopping the scan at the first
     * enabled one. For example, when the only callback turns enabled, hadEnabled is false and
     * hasEnabled is true, so on API 33 and later the platform callback gets registered.
     */
    public final void updateEnabledCallbacks() {
        boolean hadEnabled = this.hasEnabledCallbacks;
        boolean hasEnabled = false;
        CallbackDeque callbacks = this.onBackPressedCallbacks;
        // An empty deque skips the scan and leaves hasEnabled false.
        if (callbacks == null || !callbacks.isEmpty()) {
            Iterator it = callbacks.iterator();
            while (it.hasNext()) {
                if (((BackCallback) it.next()).isEnabled) {
                    hasEnabled = true;
                    break;
                }
            }
        }
        this.hasEnabledCallbacks = hasEnabled;
        // updateBackInvokedCallbackState is called only when hasEnabledCallbacks actually changes,
        // and only on API 33+.
        if (hasEnabled != hadEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            updateBackInvokedCallbackState(hasEnabled);
        }
    }
}

package unnamed;

import android.window.OnBackInvokedCallback;

public final class BackCallbackFactory {
    public static final BackCallbackFactory INSTANCE = new BackCallbackFactory();

    /**
     * Creates an OnBackInvokedCallback that forwards to the given handlers.
     */
    public final OnBackInvokedCallback createCallback(
            ValueCallback onBackStarted,
            ValueCallback onBackProgressed,
            Action onBackInvoked,
            Action onBackCancelled
    ) {
        // OnBackInvokedCallback exists only from Android API 33, so this callback can be used only
        // on those releases.
        return (OnBackInvokedCallback) new BackInvokedCallbackAdapter(onBackStarted, onBackProgressed, onBackInvoked, onBackCancelled);
    }
}

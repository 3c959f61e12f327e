/*
 * Builds a back-navigation callback that forwards back-gesture start, progress, invoke and cancel
 * events to four handler functions.
 */
package unnamed;

import android.window.OnBackInvokedCallback;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class BackCallbackFactory {
    public static final BackCallbackFactory INSTANCE = new BackCallbackFactory();

    /**
     * Creates an OnBackInvokedCallback that forwards to the given handlers.
     */
    public final OnBackInvokedCallback createCallback(
            Function1 onBackStarted,
            Function1 onBackProgressed,
            Function0 onBackInvoked,
            Function0 onBackCancelled
    ) {
        // The work is delegated to the AndroidX back-dispatcher helper for API 34, and its result
        // is cast to OnBackInvokedCallback.
        return (OnBackInvokedCallback) androidx.activity.OnBackPressedDispatcher.Api34Impl.INSTANCE.createOnBackAnimationCallback(onBackStarted, onBackProgressed, onBackInvoked, onBackCancelled);
    }
}

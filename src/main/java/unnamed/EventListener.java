/*
 * Lifecycle observer interface with one callback that receives a lifecycle owner and an event.
 */
package unnamed;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

public interface EventListener extends LifecycleObserver {
    void onEvent(LifecycleOwner source, Lifecycle.Event event);
}

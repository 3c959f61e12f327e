package unnamed;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

/**
 * Holds a state for a delegate that receives events. While an event is dispatched the state is
 * the lower of the current state and the event's target state; afterwards it is the target state.
 */
public final class RangeTracker {

    public Lifecycle.State lowest;
    public EventListener delegate;

    public final void track(LifecycleOwner eventLoc, Lifecycle.Event offsetPoint) {
        Lifecycle.State offsetLoc = offsetPoint.getTargetState();
        Lifecycle.State lowest = this.lowest;
        // If onEvent throws, lowest keeps the lower value and the target state is never stored.
        if (offsetLoc.compareTo(lowest) < 0) {
            lowest = offsetLoc;
        }

        this.lowest = lowest;
        delegate.onEvent(eventLoc, offsetPoint);

        this.lowest = offsetLoc;
    }
}

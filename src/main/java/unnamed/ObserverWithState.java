package unnamed;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

/**
 * Holds a state for an observer that receives events. While an event is dispatched the state is
 * the lower of the current state and the event's target state; afterwards it is the target state.
 */
public final class ObserverWithState {

    public Lifecycle.State state;
    public EventListener observer;

    public final void dispatchEvent(LifecycleOwner owner, Lifecycle.Event event) {
        Lifecycle.State targetState = event.getTargetState();
        Lifecycle.State state = this.state;
        // If onEvent throws, state keeps the lower value and the target state is never stored.
        if (targetState.compareTo(state) < 0) {
            state = targetState;
        }

        this.state = state;
        observer.onEvent(owner, event);

        this.state = targetState;
    }
}

/*
 * Pairs a coroutine Task with an int priority so that items order ascending by priority.
 */
package unnamed;

import kotlinx.coroutines.scheduling.Task;

public final class PrioritizedItem implements Comparable {

    public final int priority;
    public final Task task;

    public PrioritizedItem(int priority, Task task) {
        this.priority = priority;
        this.task = task;
    }

    @Override
    public final int compareTo(Object o) {
        PrioritizedItem other = (PrioritizedItem) o;
        // Integer.compare cannot overflow the way a subtraction of priorities could; comparing
        // with a non-PrioritizedItem throws ClassCastException.
        return Integer.compare(this.priority, other.priority);
    }
}

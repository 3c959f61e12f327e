/*
 * ListIterator over a WrappedCollection whose delegate must be a List, since both constructors
 * cast it. Each list operation first passes through listIterator(), which reruns the base class's
 * delegate check.
 */
package unnamed;

import java.util.List;
import java.util.ListIterator;

/**
 * ListIterator of a WrappedCollection; add keeps the holder's totalSize in step and puts the list
 * into the map when it was empty before.
 */
public final class ValueListIterator extends ValueIterator implements ListIterator {

    public ValueListIterator(WrappedCollection collection) {
        super(collection, ((List) collection.delegate).listIterator());
    }

    public ValueListIterator(WrappedCollection collection, int index) {
        super(collection, ((List) collection.delegate).listIterator(index));
    }

    /**
     * Every ListIterator method here goes through this, so each one throws
     * ConcurrentModificationException once the view has switched to another list.
     */
    public final ListIterator listIterator() {
        checkDelegate();
        return (ListIterator) this.delegateIterator;
    }

    @Override
    public final boolean hasPrevious() {
        return listIterator().hasPrevious();
    }

    @Override
    public final Object previous() {
        return listIterator().previous();
    }

    @Override
    public final int nextIndex() {
        return listIterator().nextIndex();
    }

    @Override
    public final int previousIndex() {
        return listIterator().previousIndex();
    }

    @Override
    public final void set(Object obj) {
        listIterator().set(obj);
    }

    @Override
    public final void add(Object obj) {
        // Read before the add, because afterwards the view is never empty. Only an add into an
        // empty list puts it back into the map.
        boolean wasEmpty = this.collection.isEmpty();
        listIterator().add(obj);
        this.collection.holder.totalSize++;
        if (wasEmpty) {
            this.collection.syncToMap();
        }
    }
}

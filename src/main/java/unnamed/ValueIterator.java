package unnamed;

import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Iterator;

/**
 * Iterator of a WrappedCollection. It walks the list the view held when it was made, and throws
 * ConcurrentModificationException once the view has switched to another list. remove keeps the
 * holder's totalSize in step and drops the key when the list becomes empty.
 */
public class ValueIterator implements Iterator {
    public final WrappedCollection collection;
    public final Collection originalDelegate;
    public final Iterator delegateIterator;

    public ValueIterator(WrappedCollection collection) {
        this(collection, collection.delegate.iterator());
    }

    public ValueIterator(WrappedCollection collection, Iterator delegateIterator) {
        this.collection = collection;
        this.originalDelegate = collection.delegate;
        this.delegateIterator = delegateIterator;
    }

    public final void checkDelegate() {
        this.collection.refreshDelegate();
        if (this.collection.delegate != this.originalDelegate) {
            throw new ConcurrentModificationException();
        }
    }

    @Override
    public final boolean hasNext() {
        checkDelegate();
        return this.delegateIterator.hasNext();
    }

    @Override
    public final Object next() {
        checkDelegate();
        return this.delegateIterator.next();
    }

    @Override
    public final void remove() {
        this.delegateIterator.remove();
        this.collection.holder.totalSize--;
        this.collection.removeEmptyFromMap();
    }
}

/*
 * List view over the values stored under one key in a map held by MapHolder, keeping
 * MapHolder.totalSize in step with every size change. An empty view is detached from the map: the
 * first element added puts the delegate into the map through syncToMap, and emptying the view
 * removes the key through removeEmptyFromMap. Sub-lists are views with a parent that forward these
 * map updates to the root. In refreshDelegate, a sub-list throws ConcurrentModificationException
 * once its parent's delegate is no longer the collection it was created from.
 */
package unnamed;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;
import java.util.RandomAccess;

public class WrappedCollection extends AbstractCollection implements List {

    public final MapHolder owner;
    public final MapHolder holder;
    public final Object key;
    /**
     * Replaced by refreshDelegate when a root view is empty and the map holds a collection for
     * key; sub-list views keep their original delegate.
     */
    public Collection delegate;
    public final WrappedCollection parent;
    /**
     * The parent's delegate captured at construction; refreshDelegate compares against it to
     * detect that the parent has switched collections.
     */
    public final Collection ancestorDelegate;

    public WrappedCollection(MapHolder owner, Object key, List list, WrappedCollection parent) {
        this.owner = owner;
        // owner and holder are the same object; methods use either one to update totalSize and the
        // map.
        this.holder = owner;
        this.key = key;
        this.delegate = list;
        this.parent = parent;
        this.ancestorDelegate = parent == null ? null : parent.delegate;
    }

    @Override
    public final boolean add(Object obj) {
        refreshDelegate();
        // Emptiness is sampled before adding so that only the first element triggers syncToMap: an
        // empty view gets one add, totalSize rises by 1, and the delegate is put into the map
        // under key.
        boolean isEmpty = this.delegate.isEmpty();
        boolean added = this.delegate.add(obj);
        if (added) {
            this.holder.totalSize++;
            if (isEmpty) {
                syncToMap();
            }
        }
        return added;
    }

    @Override
    public final boolean addAll(int index, Collection collection) {
        if (collection.isEmpty()) {
            return false;
        }
        // size() refreshes the delegate first; the increase is measured as new size minus old, so
        // 2 existing plus 3 added gives totalSize += 3.
        int sizeOfDelegate = size();
        boolean changed = ((List) this.delegate).addAll(index, collection);
        if (changed) {
            this.owner.totalSize += this.delegate.size() - sizeOfDelegate;
            if (sizeOfDelegate == 0) {
                syncToMap();
            }
        }
        return changed;
    }

    public final void syncToMap() {
        WrappedCollection parentCollection = this.parent;
        if (parentCollection != null) {
            parentCollection.syncToMap();
        } else {
            this.holder.map.put(this.key, this.delegate);
        }
    }

    /**
     * For a root view, an empty delegate is swapped for the collection now mapped to key, if any,
     * so it sees values that another view added. A sub-list refreshes its parent first and then
     * throws if the parent holds a different collection than before.
     */
    public final void refreshDelegate() {
        WrappedCollection parentCollection = this.parent;
        if (parentCollection != null) {
            parentCollection.refreshDelegate();
            if (this.parent.delegate != this.ancestorDelegate) {
                throw new ConcurrentModificationException();
            }
        } else if (this.delegate.isEmpty()) {
            Collection collection = (Collection) this.holder.map.get(this.key);
            if (collection != null) {
                this.delegate = collection;
            }
        }
    }

    /**
     * Only the root's emptiness matters, so emptying a sub-list does not remove the key while the
     * root still holds elements.
     */
    public final void removeEmptyFromMap() {
        WrappedCollection parentCollection = this.parent;
        if (parentCollection != null) {
            parentCollection.removeEmptyFromMap();
        } else if (this.delegate.isEmpty()) {
            this.holder.map.remove(this.key);
        }
    }

    @Override
    public final void clear() {
        // clear relies on size() for its refresh; an empty view returns early, leaving totalSize
        // and the map untouched.
        int sizeOfDelegate = size();
        if (sizeOfDelegate == 0) {
            return;
        }
        this.delegate.clear();
        this.holder.totalSize -= sizeOfDelegate;
        removeEmptyFromMap();
    }

    @Override
    public final boolean contains(Object obj) {
        refreshDelegate();
        return this.delegate.contains(obj);
    }

    @Override
    public final boolean containsAll(Collection collection) {
        refreshDelegate();
        return this.delegate.containsAll(collection);
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        refreshDelegate();
        return this.delegate.equals(obj);
    }

    @Override
    public final Object get(int index) {
        refreshDelegate();
        return ((List) this.delegate).get(index);
    }

    @Override
    public final int hashCode() {
        refreshDelegate();
        return this.delegate.hashCode();
    }

    @Override
    public final int indexOf(Object obj) {
        refreshDelegate();
        return ((List) this.delegate).indexOf(obj);
    }

    @Override
    public final Iterator iterator() {
        refreshDelegate();
        return new ValueIterator(this);
    }

    @Override
    public final int lastIndexOf(Object obj) {
        refreshDelegate();
        return ((List) this.delegate).lastIndexOf(obj);
    }

    @Override
    public final ListIterator listIterator() {
        refreshDelegate();
        return new ValueListIterator(this);
    }

    @Override
    public final boolean remove(Object obj) {
        refreshDelegate();
        boolean removed = this.delegate.remove(obj);
        if (removed) {
            this.holder.totalSize--;
            removeEmptyFromMap();
        }
        return removed;
    }

    @Override
    public final boolean removeAll(Collection collection) {
        if (collection.isEmpty()) {
            return false;
        }
        int sizeOfDelegate = size();
        boolean changed = this.delegate.removeAll(collection);
        if (changed) {
            // The size change is negative here: 5 before and 3 after gives totalSize += -2.
            this.holder.totalSize += this.delegate.size() - sizeOfDelegate;
            removeEmptyFromMap();
        }
        return changed;
    }

    @Override
    public final boolean retainAll(Collection collection) {
        // This check runs before anything else, so retainAll(null) throws NullPointerException
        // even on an empty view.
        Objects.requireNonNull(collection);
        int sizeOfDelegate = size();
        boolean changed = this.delegate.retainAll(collection);
        if (changed) {
            this.holder.totalSize += this.delegate.size() - sizeOfDelegate;
            removeEmptyFromMap();
        }
        return changed;
    }

    @Override
    public final Object set(int index, Object obj) {
        refreshDelegate();
        return ((List) this.delegate).set(index, obj);
    }

    @Override
    public final int size() {
        refreshDelegate();
        return this.delegate.size();
    }

    @Override
    public final List subList(int fromIndex, int toIndex) {
        refreshDelegate();
        List subList = ((List) this.delegate).subList(fromIndex, toIndex);
        // The new sub-list's parent is always the root view, either this view or its own parent,
        // so refreshes and map syncs go straight to the top.
        WrappedCollection root = this.parent;
        if (root == null) {
            root = this;
        }
        return subList instanceof RandomAccess ? new RandomAccessWrapper(this.owner, this.key, subList, root) : new WrappedCollection(this.owner, this.key, subList, root);
    }

    @Override
    public final String toString() {
        refreshDelegate();
        return this.delegate.toString();
    }

    @Override
    public final ListIterator listIterator(int index) {
        refreshDelegate();
        return new ValueListIterator(this, index);
    }

    @Override
    public final Object remove(int index) {
        refreshDelegate();
        // An out-of-range index throws here before totalSize is lowered, so the count stays
        // unchanged.
        Object removed = ((List) this.delegate).remove(index);
        this.owner.totalSize--;
        removeEmptyFromMap();
        return removed;
    }

    @Override
    public final void add(int index, Object obj) {
        refreshDelegate();
        // As in add(Object), emptiness is checked before inserting; an out-of-range index throws
        // before totalSize changes.
        boolean isEmpty = this.delegate.isEmpty();
        ((List) this.delegate).add(index, obj);
        this.owner.totalSize++;
        if (isEmpty) {
            syncToMap();
        }
    }

    @Override
    public final boolean addAll(Collection collection) {
        if (collection.isEmpty()) {
            return false;
        }
        int sizeOfDelegate = size();
        boolean changed = this.delegate.addAll(collection);
        if (changed) {
            this.holder.totalSize += this.delegate.size() - sizeOfDelegate;
            if (sizeOfDelegate == 0) {
                syncToMap();
            }
        }
        return changed;
    }
}

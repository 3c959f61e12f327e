/*
 * Exposes the values of an ArrayMap as a live Collection view, so reads, removals and clear act
 * directly on the backing map. Adding is refused because a value cannot be inserted without a key.
 * Lookups go through indexOfValue, and the other operations use positional valueAt and removeAt on
 * the SimpleArrayMap base. The bulk removals walk indices and correct for the shift after each
 * removal.
 */
package androidx.collection;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;

public final class MapValueCollection implements Collection {
    /**
     * Backing map that every operation reads or changes directly; the view keeps no copy of its
     * own.
     */
    public final ArrayMap table;

    public MapValueCollection(ArrayMap table) {
        this.table = table;
    }

    @Override // java.util.Collection
    public final boolean add(Object obj) {
        // A bare value has no key to be stored under, so both add methods always throw.
        throw new UnsupportedOperationException();
    }

    @Override // java.util.Collection
    public final boolean addAll(Collection collection) {
        throw new UnsupportedOperationException();
    }

    @Override // java.util.Collection
    public final void clear() {
        this.table.clear();
    }

    @Override // java.util.Collection
    public final boolean contains(Object obj) {
        // indexOfValue gives a negative index when no entry holds the value.
        return this.table.indexOfValue(obj) >= 0;
    }

    @Override // java.util.Collection
    public final boolean containsAll(Collection collection) {
        // Stops at the first value that is not found; an empty argument returns true.
        Iterator it = collection.iterator();
        while (it.hasNext()) {
            if (!contains(it.next())) {
                return false;
            }
        }
        return true;
    }

    @Override // java.util.Collection
    public final boolean isEmpty() {
        return this.table.isEmpty();
    }

    @Override // java.util.Collection, java.lang.Iterable
    public final Iterator iterator() {
        return this.table.new ValueIterator();
    }

    @Override // java.util.Collection
    public final boolean remove(Object obj) {
        SimpleArrayMap baseTable = this.table;
        // Only the one entry at the index indexOfValue returns is removed, even if other keys hold
        // an equal value.
        int index = baseTable.indexOfValue(obj);
        if (index >= 0) {
            baseTable.removeAt(index);
            return true;
        }
        return false;
    }

    @Override // java.util.Collection
    public final boolean removeAll(Collection collection) {
        SimpleArrayMap baseTable = this.table;
        int count = baseTable.mSize;
        boolean changed = false;
        // removeAt shifts later entries down by one, so i steps back to recheck the same slot and
        // count shrinks. Example: values [a,b,c] with a removed leaves b at 0, and the loop checks
        // index 0 again.
        for (int i = 0; i < count; i++) {
            if (collection.contains(baseTable.valueAt(i))) {
                baseTable.removeAt(i);
                i--;
                count--;
                changed = true;
            }
        }
        return changed;
    }

    @Override // java.util.Collection
    public final boolean retainAll(Collection collection) {
        SimpleArrayMap baseTable = this.table;
        int count = baseTable.mSize;
        boolean changed = false;
        // Same index correction as removeAll, but entries are dropped when the argument does not
        // contain their value.
        for (int i = 0; i < count; i++) {
            if (!collection.contains(baseTable.valueAt(i))) {
                baseTable.removeAt(i);
                i--;
                count--;
                changed = true;
            }
        }
        return changed;
    }

    @Override // java.util.Collection
    public final int size() {
        return this.table.mSize;
    }

    @Override // java.util.Collection
    public final Object[] toArray(Object[] array) {
        SimpleArrayMap baseTable = this.table;
        int count = baseTable.mSize;
        // A too-small array is replaced by a new one of the same component type, sized exactly to
        // the map.
        if (array.length < count) {
            array = (Object[]) Array.newInstance(array.getClass().getComponentType(), count);
        }
        for (int i = 0; i < count; i++) {
            array[i] = baseTable.valueAt(i);
        }
        // With room to spare, the slot after the last value is set to null to mark the end; later
        // slots keep their old contents.
        if (array.length > count) {
            array[count] = null;
        }
        return array;
    }

    @Override // java.util.Collection
    public final Object[] toArray() {
        SimpleArrayMap baseTable = this.table;
        int count = baseTable.mSize;
        Object[] array = new Object[count];
        for (int i = 0; i < count; i++) {
            array[i] = baseTable.valueAt(i);
        }
        return array;
    }
}

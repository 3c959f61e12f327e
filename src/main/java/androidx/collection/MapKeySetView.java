/*
 * Presents the keys of an ArrayMap as a Set view that has no storage of its own. Lookups, size,
 * iteration and removals all read or change the backing map, so changes show through in both
 * directions. Adding is refused, because a key cannot be inserted without a value. Bulk operations
 * either delegate to the map or walk its slots by index through keyAt and removeAt.
 */
package androidx.collection;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

public final class MapKeySetView implements Set {

    /**
     * Backing map. Every method reads or changes it directly, and its mSize is taken as the
     * current key count.
     */
    public final ArrayMap map;

    public MapKeySetView(ArrayMap map) {
        this.map = map;
    }

    /**
     * Always throws, since there is no value to pair with the key.
     */
    @Override
    public boolean add(Object obj) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean addAll(Collection collection) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void clear() {
        this.map.clear();
    }

    @Override
    public boolean contains(Object obj) {
        return this.map.containsKey(obj);
    }

    @Override
    public boolean containsAll(Collection collection) {
        return this.map.containsAll(collection);
    }

    /**
     * Two sets are equal when their sizes match and the map holds every element of the other set.
     * A set whose lookup raises NullPointerException or ClassCastException counts as unequal, and
     * the exception is not passed on.
     */
    @Override
    public boolean equals(Object obj) {
        ArrayMap arrayMap = this.map;
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Set)) {
            return false;
        }
        Set set = (Set) obj;
        try {
            if (arrayMap.mSize != set.size() || !arrayMap.containsAll(set)) {
                return false;
            }
            return true;
        } catch (NullPointerException | ClassCastException unused) {
            return false;
        }
    }

    /**
     * Sums the key hash codes, with null counting as 0, so that equal sets of any class hash
     * alike; for example, keys with hashes 3 and 5 give 8.
     */
    @Override
    public int hashCode() {
        SimpleArrayMap arrayMap = this.map;
        int hash = 0;
        for (int index = arrayMap.mSize - 1; index >= 0; index--) {
            Object key = arrayMap.keyAt(index);
            hash += key == null ? 0 : key.hashCode();
        }
        return hash;
    }

    @Override
    public boolean isEmpty() {
        return this.map.isEmpty();
    }

    @Override
    public Iterator iterator() {
        return this.map.new KeyIterator();
    }

    @Override
    public boolean remove(Object obj) {
        SimpleArrayMap arrayMap = this.map;
        int index = arrayMap.indexOfKey(obj);
        if (index < 0) {
            return false;
        }
        arrayMap.removeAt(index);
        return true;
    }

    @Override
    public boolean removeAll(Collection collection) {
        return this.map.removeAll(collection);
    }

    @Override
    public boolean retainAll(Collection collection) {
        SimpleArrayMap arrayMap = this.map;
        int oldSize = arrayMap.mSize;
        // Walks from the last slot down, so removeAt shifting later entries never skips a key that
        // has not been visited yet. The result is true only if the size changed.
        for (int index = oldSize - 1; index >= 0; index--) {
            if (!collection.contains(arrayMap.keyAt(index))) {
                arrayMap.removeAt(index);
            }
        }
        return oldSize != arrayMap.mSize;
    }

    @Override
    public int size() {
        return this.map.mSize;
    }

    @Override
    public Object[] toArray() {
        SimpleArrayMap arrayMap = this.map;
        int count = arrayMap.mSize;
        Object[] array = new Object[count];
        for (int index = 0; index < count; index++) {
            array[index] = arrayMap.keyAt(index);
        }
        return array;
    }

    @Override
    public Object[] toArray(Object[] array) {
        SimpleArrayMap arrayMap = this.map;
        int count = arrayMap.mSize;
        // An array that is too small is replaced by a new one of the same component type, sized
        // exactly to the count.
        if (array.length < count) {
            array = (Object[]) Array.newInstance(array.getClass().getComponentType(), count);
        }
        for (int index = 0; index < count; index++) {
            array[index] = arrayMap.keyAt(index);
        }
        // When the array is larger, the slot after the last key is set to null to mark the end;
        // for example, 3 keys copied into an array of length 5 set index 3 to null and leave index
        // 4 as it was.
        if (array.length > count) {
            array[count] = null;
        }
        return array;
    }
}

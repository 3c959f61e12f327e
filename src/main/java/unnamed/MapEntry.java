/*
 * A map entry for one key of a CompactHashMap, caching the slot index where the key was last seen.
 * With a backing delegate map, reads and writes go to it by key. Otherwise refreshIndex
 * revalidates the index before values are read or written in the map's values array.
 */
package unnamed;

import java.util.Map;
import java.util.Objects;

public final class MapEntry extends AbstractMapEntry {
    public final CompactHashMap map;
    public final Object key;
    public int index;

    public MapEntry(CompactHashMap map, int index) {
        super(0);
        this.map = map;
        this.key = map.keyAt(index);
        this.index = index;
    }

    // re-locates the key if the map was modified since the last lookup
    public final void refreshIndex() {
        int i = this.index;
        // The index is stale if it is -1, past the current size, or its slot now holds another
        // key; a fresh lookup may itself return -1.
        if (i == -1 || i >= this.map.size() || !com.google.common.base.Objects.equal(this.key, this.map.keyAt(this.index))) {
            this.index = this.map.indexOf(this.key);
        }
    }

    @Override
    public final Object getKey() {
        return this.key;
    }

    @Override
    public final Object getValue() {
        Map backingMap = this.map.backingMap();
        if (backingMap != null) {
            return backingMap.get(this.key);
        }
        refreshIndex();
        int i = this.index;
        if (i == -1) {
            return null;
        }
        return this.map.valueAt(i);
    }

    @Override
    public final Object setValue(Object value) {
        Map backingMap = this.map.backingMap();
        if (backingMap != null) {
            return backingMap.put(this.key, value);
        }
        refreshIndex();
        // A key removed meanwhile is put back, and null is returned as the old value.
        if (this.index == -1) {
            this.map.put(this.key, value);
            return null;
        }
        Object oldValue = this.map.valueAt(this.index);
        Object[] values = this.map.values;
        Objects.requireNonNull(values);
        values[this.index] = value;
        return oldValue;
    }
}

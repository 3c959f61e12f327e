/*
 * Read-only map that keeps keys and values interleaved in one array (key at an even index, value
 * right after it), with an optional open-addressing table whose slots store those key indexes. get
 * smears the key's hash, probes linearly until it finds the table's empty marker, and compares
 * against the key stored at each slot's index. The entry, key and value views wrap the same array
 * and are built lazily and cached. Every mutator throws UnsupportedOperationException, and copyOf
 * reuses an existing instance or rebuilds the map through the builder.
 */
package unnamed;

import java.io.Serializable;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.SortedMap;

public final class ImmutableHashMap implements Map, Serializable {
    /**
     * No table and size 0, so every get on it returns null.
     */
    public static final ImmutableHashMap EMPTY = new ImmutableHashMap(null, new Object[0], 0);
    /**
     * Views are created on first request and cached here. They are transient, like the storage
     * fields.
     */
    public transient EntrySetView entrySetView;
    public transient KeySetView keySetView;
    public transient ValuesView valuesView;
    /**
     * A byte[], short[] or int[] whose empty marker is all ones in that width (255, 65535 or -1),
     * or null; a map whose size is not 1 and has no table finds no key.
     */
    public final transient Object hashTable;
    /**
     * Key i sits at index 2i and its value at 2i+1; the views are given size to bound their reads.
     */
    public final transient Object[] alternatingEntries;
    public final transient int size;

    public ImmutableHashMap(Object hashTable, Object[] alternatingEntries, int size) {
        this.hashTable = hashTable;
        this.alternatingEntries = alternatingEntries;
        this.size = size;
    }

    public static ImmutableHashMap copyOf(Map map) {
        // Returns the argument itself only when it is already this type and not a SortedMap;
        // anything else is copied through a builder sized to the entry count, or 4 when entrySet
        // returns null.
        if (!(map instanceof ImmutableHashMap) || (map instanceof SortedMap)) {
            Set entrySet = map.entrySet();
            ImmutableMapBuilder immutableMapBuilder = new ImmutableMapBuilder(entrySet != null ? entrySet.size() : 4);
            immutableMapBuilder.putAll(entrySet);
            return immutableMapBuilder.build(true);
        }
        return (ImmutableHashMap) map;
    }

    @Override // java.util.Map
    public final ImmutableSetBase entrySet() {
        EntrySetView entrySetView = this.entrySetView;
        if (entrySetView == null) {
            entrySetView = new EntrySetView(this, this.alternatingEntries, this.size);
            this.entrySetView = entrySetView;
        }
        return entrySetView;
    }

    @Override // java.util.Map
    public final ImmutableSetBase keySet() {
        KeySetView keySetView = this.keySetView;
        if (keySetView == null) {
            // The same interleaved array read from offset 0 yields keys, while values() reads from
            // offset 1.
            ValuesView keys = new ValuesView(this.alternatingEntries, 0, this.size);
            keySetView = new KeySetView(this, keys);
            this.keySetView = keySetView;
        }
        return keySetView;
    }

    @Override // java.util.Map
    public final ImmutableCollectionBase values() {
        ValuesView valuesView = this.valuesView;
        if (valuesView == null) {
            valuesView = new ValuesView(this.alternatingEntries, 1, this.size);
            this.valuesView = valuesView;
        }
        return valuesView;
    }

    @Override // java.util.Map
    public final void clear() {
        throw new UnsupportedOperationException();
    }

    @Override // java.util.Map
    public final boolean containsKey(Object key) {
        // Relies on get returning null only for an absent key, so stored values are taken to be
        // non-null.
        return get(key) != null;
    }

    @Override // java.util.Map
    public final boolean containsValue(Object value) {
        // A linear scan of the values view, not a hash lookup.
        return values().contains(value);
    }

    public final boolean equals(Object other) {
        return Maps.equalsImpl(this, other);
    }

    @Override // java.util.Map
    public final Object get(Object key) {
        Object value = null;
        if (key != null) {
            Object[] entries = this.alternatingEntries;
            // A single-entry map skips the table and compares its one key directly.
            if (this.size == 1) {
                Object firstKey = entries[0];
                Objects.requireNonNull(firstKey);
                if (firstKey.equals(key)) {
                    value = entries[1];
                    Objects.requireNonNull(value);
                }
            } else {
                Object table = this.hashTable;
                if (table != null) {
                    // Open-addressing probe; each slot holds the index of a key in alternatingEntries
                    if (table instanceof byte[]) {
                        byte[] bytes = (byte[]) table;
                        int mask = bytes.length - 1;
                        // Smearing spreads the hash bits before masking; since mask is length - 1,
                        // the table length must be a power of two.
                        int index = Hashing.smear(key.hashCode());
                        while (true) {
                            index &= mask;
                            int slot = bytes[index] & 0xff;
                            if (slot == 255) {
                                break;
                            }
                            if (key.equals(entries[slot])) {
                                // slot ^ 1 turns the even key index into the value index that
                                // follows it, for example 4 into 5.
                                value = entries[slot ^ 1];
                                break;
                            }
                            // The next pass through the loop masks the index, so probing wraps to
                            // 0; the loop only ends if the table holds an empty marker or the key.
                            index++;
                        }
                    } else if (table instanceof short[]) {
                        short[] shorts = (short[]) table;
                        int mask = shorts.length - 1;
                        int index = Hashing.smear(key.hashCode());
                        while (true) {
                            index &= mask;
                            int slot = shorts[index] & 0xffff;
                            if (slot == 65535) {
                                break;
                            }
                            if (key.equals(entries[slot])) {
                                value = entries[slot ^ 1];
                                break;
                            }
                            index++;
                        }
                    } else {
                        int[] ints = (int[]) table;
                        int mask = ints.length - 1;
                        int index = Hashing.smear(key.hashCode());
                        while (true) {
                            index &= mask;
                            int slot = ints[index];
                            if (slot == -1) {
                                break;
                            }
                            if (key.equals(entries[slot])) {
                                value = entries[slot ^ 1];
                                break;
                            }
                            index++;
                        }
                    }
                }
            }
        }
        if (value == null) {
            return null;
        }
        return value;
    }

    @Override // java.util.Map
    public final Object getOrDefault(Object key, Object defaultValue) {
        Object value = get(key);
        if (value != null) {
            return value;
        }
        return defaultValue;
    }

    public final int hashCode() {
        // Derived from the entry set, so equal maps built in different insertion orders hash
        // alike.
        return Sets.hashCodeImpl(entrySet());
    }

    @Override // java.util.Map
    public final boolean isEmpty() {
        return size() == 0;
    }

    @Override // java.util.Map
    public final Object put(Object key, Object value) {
        throw new UnsupportedOperationException();
    }

    @Override // java.util.Map
    public final void putAll(Map map) {
        throw new UnsupportedOperationException();
    }

    @Override // java.util.Map
    public final Object remove(Object key) {
        throw new UnsupportedOperationException();
    }

    @Override // java.util.Map
    public final int size() {
        return this.size;
    }

    public final String toString() {
        int size = this.size;
        // Throws for a negative size before the builder is sized.
        CollectPreconditions.checkNonnegative("size", size);
        // Reserves 8 chars per entry, capped at 2^30, and shifts as a long so the product cannot
        // overflow int; for example, size 3 reserves 24.
        StringBuilder sb = new StringBuilder((int) Math.min((long) size << 3, 1073741824L));
        sb.append('{');
        UnmodifiableIterator it = ((EntrySetView) entrySet()).iterator();
        boolean first = true;
        while (true) {
            DefaultValue defaultValue = (DefaultValue) it;
            if (defaultValue.hasNext()) {
                Map.Entry entry = (Map.Entry) defaultValue.next();
                if (!first) {
                    sb.append(", ");
                }
                sb.append(entry.getKey());
                sb.append('=');
                sb.append(entry.getValue());
                first = false;
            } else {
                return sb.append('}').toString();
            }
        }
    }
}

/*
 * Maps long keys to objects in two parallel arrays kept sorted by key, searched by binary search
 * over the first size slots. A slot whose value is SparseArrayMarkers.DELETED is dead: get reports
 * it absent, and put reuses it when a new key sorts into it. While gcPending is set, size(),
 * valueAt, toString and a put into full arrays first compact live entries to the front.
 */
package androidx.collection;

import java.util.Arrays;

public final class SparseLongArray implements java.lang.Cloneable {
    /**
     * Set means dead slots may lie within size; each compaction and clear resets it.
     */
    public boolean gcPending;
    public long[] keys;
    public int size;
    public Object[] values;

    public SparseLongArray() {
        // Takes the smallest (1 << s) - 12 at or above 80, trying s from 4 upward: s = 7 gives
        // 116, so the arrays start with 116 / 8 = 14 slots.
        int initCap = 80;
        int s = 4;
        while (true) {
            if (s >= 32) {
                break;
            }
            int tryCap = (1 << s) - 12;
            if (80 <= tryCap) {
                initCap = tryCap;
                break;
            }
            s++;
        }

        int arrLen = initCap / 8;
        keys = new long[arrLen];
        values = new Object[arrLen];
    }

    public final void clear() {
        int i = 0;
        int s = size;
        // Values are nulled so they can be collected; stale keys remain, but size 0 hides them.
        while (i < s) {
            values[i] = null;
            i++;
        }
        size = 0;
        gcPending = false;
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        // The arrays are cloned so the two maps change independently, though both still refer to
        // the same value objects.
        SparseLongArray clone = (SparseLongArray) super.clone();
        clone.keys = keys.clone();
        clone.values = values.clone();
        return clone;
    }

    public final Object get(long key) {
        int index = SearchUtils.binarySearch(keys, size, key);
        // A missing key, a dead slot and a stored null all return null.
        if (index >= 0 && values[index] != SparseArrayMarkers.DELETED) {
            return values[index];
        }
        return null;
    }

    public final void put(long key, Object value) {
        Object deleted = SparseArrayMarkers.DELETED;
        int idx = SearchUtils.binarySearch(keys, size, key);
        if (idx >= 0) {
            values[idx] = value;
        } else {
            idx = ~idx;
            int len = size;
            // A dead slot at the insertion point can take the key without shifting, because key
            // order is still kept.
            if (idx < len && values[idx] == deleted) {
                keys[idx] = key;
                values[idx] = value;
            } else {
                // Compacting only when full may make room without growing; the insertion point is
                // searched again because entries have moved.
                if (gcPending && size >= keys.length) {
                    int write = 0, total = size;
                    long[] ks = keys;
                    Object[] vs = values;
                    int read = 0;
                    while (read < total) {
                        Object v = vs[read];
                        if (v != deleted) {
                            if (read != write) {
                                ks[write] = ks[read];
                                vs[write] = v;
                                vs[read] = null;
                            }
                            write++;
                        }
                        read++;
                    }
                    gcPending = false;
                    size = write;
                    idx = ~SearchUtils.binarySearch(keys, write, key);
                }
                if (size >= keys.length) {
                    // With 14 full slots, newSz = 15 * 8 = 120; the first (1 << s) - 12 at or
                    // above it is 244 (s = 8), so the arrays grow to 244 / 8 = 30 slots.
                    int newSz = (size + 1) << 3;
                    int s = 4;
                    while (s < 32) {
                        int cand = (1 << s) - 12;
                        if (newSz <= cand) {
                            newSz = cand;
                            break;
                        }
                        s++;
                    }
                    newSz /= 8;
                    keys = Arrays.copyOf(keys, newSz);
                    values = Arrays.copyOf(values, newSz);
                }
                // Keys from idx to size move up one slot to free idx; an insertion at the end
                // moves nothing.
                int tail = size - idx;
                if (tail != 0) {
                    long[] ks = keys;
                    System.arraycopy(ks, idx, ks, idx + 1, tail);
                    Object[] vs = values;
                    ArrayHelpers.copyRange(idx + 1, idx, size, vs, vs);
                }
                keys[idx] = key;
                values[idx] = value;
                size++;
            }
        }
    }

    public final int size() {
        // For values [a, DELETED, b], b and its key slide to index 1, slot 2 is nulled, and size
        // becomes 2.
        if (gcPending) {
            int total = size, wr = 0;
            long[] ks = keys;
            Object[] vs = values;
            for (int i = 0; i < total; ++i) {
                Object v = vs[i];
                if (v != SparseArrayMarkers.DELETED) {
                    if (i != wr) {
                        ks[wr] = ks[i];
                        vs[wr] = v;
                        vs[i] = null;
                    }
                    wr++;
                }
            }
            gcPending = false;
            size = wr;
        }
        return size;
    }

    public final Object valueAt(int idx) {
        if (idx >= 0 && idx < size) {
            // Compaction runs before the read so idx counts live entries only.
            if (gcPending) {
                int total = size, wr = 0;
                long[] ks = keys;
                Object[] vs = values;
                for (int i = 0; i < total; ++i) {
                    Object v = vs[i];
                    if (v != SparseArrayMarkers.DELETED) {
                        if (i != wr) {
                            ks[wr] = ks[i];
                            vs[wr] = v;
                            vs[i] = null;
                        }
                        wr++;
                    }
                }
                gcPending = false;
                size = wr;
            }
            return values[idx];
        } else {
            ArgumentChecks.fail("Expected index to be within 0..size()-1, but was " + idx);
            return null;
        }
    }

    @Override
    public final String toString() {
        // size() compacts here, so gcPending is already false inside the loop and max counts live
        // entries.
        if (size() <= 0) {
            return "{}";
        } else {
            // Estimates 28 characters per entry; the builder grows if more are needed.
            int capacity = size * 28;
            StringBuilder sb = new StringBuilder(capacity);
            sb.append('{');
            for (int index = 0, max = size; index < max; ++index) {
                if (index > 0) {
                    sb.append(", ");
                }
                if (index < 0 || index >= size) {
                    ArgumentChecks.fail("Expected index to be within 0..size()-1, but was " + index);
                    return null;
                }
                if (gcPending) {
                    int wr = 0, total = size;
                    long[] ks = keys;
                    Object[] vs = values;
                    for (int i = 0; i < total; ++i) {
                        Object v = vs[i];
                        if (v != SparseArrayMarkers.DELETED) {
                            if (i != wr) {
                                ks[wr] = ks[i];
                                vs[wr] = v;
                                vs[i] = null;
                            }
                            wr++;
                        }
                    }
                    gcPending = false;
                    size = wr;
                }
                sb.append(keys[index]);
                sb.append('=');
                Object value = valueAt(index);
                // A map holding itself prints a placeholder instead of recursing into its own
                // toString.
                if (value != this) {
                    sb.append(value);
                } else {
                    sb.append("(this Map)");
                }
            }
            sb.append('}');
            return sb.toString();
        }
    }
}

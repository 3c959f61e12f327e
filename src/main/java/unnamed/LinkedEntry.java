/*
 * Map entry that pairs a key with an observer and its state, and holds next and previous links and
 * a removed flag that callers set. Equality needs equal keys and the very same value object.
 * setValue always throws, so the entry is read-only.
 */
package unnamed;

import java.util.Map;

public final class LinkedEntry implements Map.Entry {
    public boolean removed;
    public final Object key;
    public LinkedEntry next;
    public LinkedEntry previous;
    public final ObserverWithState value;

    public LinkedEntry(Object key, ObserverWithState value) {
        this.key = key;
        this.value = value;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return (obj instanceof LinkedEntry) && this.key.equals(((LinkedEntry) obj).key) && this.value == ((LinkedEntry) obj).value;
    }

    public Object getKey() {
        return this.key;
    }

    public Object getValue() {
        return this.value;
    }

    public int hashCode() {
        return this.value.hashCode() + (this.key.hashCode() * 31);
    }

    public Object setValue(Object obj) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    public String toString() {
        return "Entry(key=" + this.key + ", value=" + this.value + ')';
    }
}

package androidx.collection;

/**
 * Markers shared by the sparse arrays of this package.
 */
final class SparseArrayMarkers {
    /** Stands in the values array for a removed entry until the array is compacted. */
    static final Object DELETED = new Object();

    private SparseArrayMarkers() {
    }
}

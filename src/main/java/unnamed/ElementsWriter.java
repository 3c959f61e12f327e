package unnamed;

import java.lang.reflect.Array;

/**
 * Writes every element of an Iterable (mode 0) or of an array (any other mode) with the element
 * writer; a null value writes nothing.
 */
public final class ElementsWriter extends ReleaseWakeLock {

    public final byte mode;
    public final ReleaseWakeLock elementWriter;

    public ElementsWriter(ReleaseWakeLock elementWriter, byte mode) {
        this.mode = mode;
        this.elementWriter = elementWriter;
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void writeTo(final ObjectWriter out, final Object value) {
        // Only mode 0 takes the Iterable path; mode 1 and every other value take the array path.
        switch (this.mode) {
            case 0: {
                Iterable<Object> iterable = (Iterable<Object>) value;
                if (iterable == null) return;
                final ReleaseWakeLock w = this.elementWriter;
                for (Object element : iterable) {
                    // Null elements are passed on to the element writer, not skipped.
                    w.writeTo(out, element);
                }
                break;
            }
            case 1:
            default:
            {
                if (value == null) return;
                // Reflective access handles primitive arrays as well as object arrays, boxing each
                // element; a non-array value throws IllegalArgumentException.
                final int length = Array.getLength(value);
                final ReleaseWakeLock w = this.elementWriter;
                for (int i = 0; i < length; ++i) {
                    w.writeTo(out, Array.get(value, i));
                }
                break;
            }
        }
    }
}

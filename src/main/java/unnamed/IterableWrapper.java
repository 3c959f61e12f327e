/*
 * Presents a stored source as a Sequence, chosen by kind. Kind 0 iterates an Iterable, kind 1
 * returns the stored Iterator itself so it can be traversed only once, and any other kind iterates
 * a CharSequence's characters.
 */
package unnamed;

import java.util.Iterator;

import kotlin.sequences.Sequence;
import kotlin.text.StringsKt;

public final class IterableWrapper implements Sequence {
    public final Object source;
    public final byte kind;

    public IterableWrapper(Object source, byte kind) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public final Iterator iterator() {
        switch (kind) {
            case 0:
                return ((Iterable) source).iterator();
            case 1:
                return (Iterator) source;
            default:
                return StringsKt.iterator((CharSequence) source);
        }
    }

}

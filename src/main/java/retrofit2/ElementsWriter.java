/*
 * Feeds a multi-valued argument through a per-element ParameterHandler. apply walks an Iterable or
 * an array and passes each element, in order, to elementWriter against the same RequestBuilder.
 */
package retrofit2;

import java.io.IOException;
import java.lang.reflect.Array;

/**
 * Writes every element of an Iterable (mode 0) or of an array (any other mode) with the element
 * writer; a null value writes nothing.
 */
public final class ElementsWriter extends ParameterHandler {

    public final byte mode;
    public final ParameterHandler elementWriter;

    public ElementsWriter(ParameterHandler elementWriter, byte mode) {
        this.mode = mode;
        this.elementWriter = elementWriter;
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void apply(final RequestBuilder out, final Object value) throws IOException {
        switch (this.mode) {
            case 0: {
                Iterable<Object> iterable = (Iterable<Object>) value;
                // Casting null succeeds, so this check is what makes a null argument write
                // nothing; a non-null value that is not an Iterable throws ClassCastException at
                // the cast.
                if (iterable == null) return;
                for (Object element : iterable) {
                    this.elementWriter.apply(out, element);
                }
                break;
            }
            case 1:
            default:
            {
                if (value == null) return;
                // Array.getLength and Array.get also accept primitive arrays and box each element;
                // for example, an int[] {1, 2} passes Integer 1 and then Integer 2.
                final int length = Array.getLength(value);
                for (int i = 0; i < length; ++i) {
                    this.elementWriter.apply(out, Array.get(value, i));
                }
                break;
            }
        }
    }
}

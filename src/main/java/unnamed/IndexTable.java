/*
 * Interface mapping times to entry lists and indices, and indices to offsets.
 */
package unnamed;

import java.util.List;

public interface IndexTable {
    List entriesAt(long time);

    int indexOf(long time);

    long offsetAt(int index);

    int size();
}

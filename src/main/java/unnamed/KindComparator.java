package unnamed;

import java.util.Comparator;

/**
 * Orders StaggeredSpan's samples: kind 11 by sample number (oldest first), kind 12 by value.
 */
public final class KindComparator implements Comparator<ScrollState> {
    public final byte kind;

    public KindComparator(byte kind) {
        this.kind = kind;
    }

    @Override
    public int compare(ScrollState a, ScrollState b) {
        switch (kind) {
            case 11:
                return Integer.compare(a.count, b.count);
            default:
                return Float.compare(a.ratio, b.ratio);
        }
    }
}

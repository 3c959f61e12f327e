package unnamed;

import java.util.Comparator;

/**
 * Orders StaggeredSpan's samples: kind 11 by sample number (oldest first), kind 12 by value.
 */
public final class KindComparator implements Comparator<WeightedSample> {
    public final byte kind;

    public KindComparator(byte kind) {
        this.kind = kind;
    }

    @Override
    public int compare(WeightedSample a, WeightedSample b) {
        switch (kind) {
            case 11:
                return Integer.compare(a.number, b.number);
            default:
                return Float.compare(a.value, b.value);
        }
    }
}

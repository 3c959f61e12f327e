package unnamed;

/**
 * One weighted sample of StaggeredSpan's sample mode: count is its running sample number, index
 * its weight and ratio its value.
 */
public final class ScrollState {
    public int count;
    public int index;
    public float ratio;
}

package unnamed;

/**
 * One weighted sample of StaggeredSpan's sample mode, with its running sample number.
 */
public final class WeightedSample {
    public int number;
    public int weight;
    public float value;
}

package unnamed;

/** What a Resolver tests with accepts. */
public interface Target {
}

package unnamed;

/** What a Resolver answers for a Request. */
public interface Resolution {
}

package unnamed;

/**
 * Adds nothing to TaskResult; only provides a distinct concrete type (the stored outcome).
 */
public final class StoredState extends TaskResult {
}

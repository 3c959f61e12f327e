package unnamed;

/**
 * Adds nothing to TaskBase; only provides a distinct concrete type.
 */
public final class TaskStub extends TaskBase {
}

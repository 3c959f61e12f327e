package unnamed;

/**
 * Declares no members; everything comes from z90.
 */
public abstract class ContextElementBase extends z90 {
}

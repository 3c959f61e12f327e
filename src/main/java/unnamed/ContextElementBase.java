package unnamed;

import kotlinx.coroutines.JobNode;

/**
 * Declares no members; everything comes from JobNode.
 */
public abstract class ContextElementBase extends JobNode {
}

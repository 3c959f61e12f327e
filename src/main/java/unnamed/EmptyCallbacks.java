package unnamed;

/**
 * The Callbacks that keeps every default: Callbacks.EMPTY.
 */
final class EmptyCallbacks implements Callbacks {
}

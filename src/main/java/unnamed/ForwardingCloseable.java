package unnamed;

/** A {@link DataStream} which forwards calls to another stream. */
public abstract
class ForwardingCloseable implements DataStream {
  public final DataStream delegate;

  public ForwardingCloseable(DataStream delegate) {
    this.delegate = delegate;
  }

  @Override public final TimeoutPolicy timeline() {
    return delegate.timeline();
  }

  /**
   * Anything the delegate throws, checked or not, reaches the caller unwrapped.
   */
  @Override public void close() {
    try {
      delegate.close();
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Example: a subclass named Foo wrapping d prints "Foo(" + d + ")".
   */
  @Override public final String toString() {
    return getClass().getSimpleName() + '(' + delegate + ')';
  }

  // Rethrows any exception from the delegate without declaring it.
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast is erased at run time, so the original throwable itself propagates. The return type
    // only lets callers write "throw".
    throw (T) thrown;
  }
}

package unnamed;

import okio.Source;
import okio.Timeout;

/** A {@link Source} which forwards calls to another stream. */
public abstract
class ForwardingSource implements Source {
  public final Source delegate;

  public ForwardingSource(Source delegate) {
    this.delegate = delegate;
  }

  @Override public final Timeout timeout() {
    return delegate.timeout();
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

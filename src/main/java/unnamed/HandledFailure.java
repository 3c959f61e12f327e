/*
 * Pairs a Throwable with a volatile handled flag kept as an int, 1 or 0, and publishes the flag's
 * Unsafe field offset; toString prints for example HandledFailure[java.io.IOException].
 */
package unnamed;

public class HandledFailure {
   public final Throwable cause;
   private volatile int handled;
   public static final long HANDLED_OFFSET;

   public HandledFailure(Throwable cause, boolean handled) {
      this.cause = cause;
      this.handled = handled ? 1 : 0;
   }

   public final String toString() {
      return String.valueOf(this.getClass().getSimpleName()) + '[' + this.cause + ']';
   }

   static {
      try {
         HANDLED_OFFSET = UnsafeAccess.UNSAFE.objectFieldOffset(HandledFailure.class.getDeclaredField("handled"));
      } catch (Throwable thrown) {
         // Any lookup failure is rethrown as is, unchecked, so the class fails to initialize.
         throw sneakyThrow(thrown);
      }
   }

   // Rethrows the throwable unchanged, bypassing checked-exception rules
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}

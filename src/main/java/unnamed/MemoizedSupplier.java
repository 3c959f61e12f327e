/*
 * Caches the first result of a Guava Supplier using double-checked locking on a private lock; if
 * the delegate throws, nothing is cached and the next call tries again. Only the delegate is
 * serialized, so a deserialized copy calls it afresh.
 */
package unnamed;

import com.google.common.base.Supplier;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

public final class MemoizedSupplier implements Supplier, Serializable {
   public final Supplier delegate;
   public transient volatile boolean initialized;
   public transient Object value;
   public transient Object lock = new Object();

   public MemoizedSupplier(Supplier delegate) {
      this.delegate = delegate;
   }

   public final Object get() {
      if (!this.initialized) {
         synchronized(this.lock) {
            if (!this.initialized) {
               Object newValue = this.delegate.get();
               this.value = newValue;
               // Set after value, so this volatile write makes value visible to readers that skip
               // the lock.
               this.initialized = true;
               return newValue;
            }
         }
      }

      return this.value;
   }

   // A transient field comes back null, so a deserialized copy gets a lock of its own.
   private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
      in.defaultReadObject();
      this.lock = new Object();
   }

   public final String toString() {
      return "Suppliers.memoize(" + (this.initialized ? "<supplier that returned " + this.value + ">" : this.delegate) + ")";
   }
}

/*
 * Serializable mutable int holder whose string form is just the number.
 */
package unnamed;

import java.io.Serializable;

public final class IntBox implements Serializable {
   public int value;

   public String toString() {
      return String.valueOf(this.value);
   }
}

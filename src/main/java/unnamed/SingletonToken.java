/*
 * Token type in which every instance equals every other, and all share one hash code taken from
 * HashSeed.value; clone copies through Object.clone and passes failures to ExceptionHandler.
 */
package unnamed;

public final class SingletonToken implements Cloneable {
   public SingletonToken clone() {
      try {
         return (SingletonToken) super.clone();
      } catch (CloneNotSupportedException e) {
         ExceptionHandler.handle(e);
         return null;
      }
   }

   public final boolean isSameType(Object o) {
      return o instanceof SingletonToken;
   }

   public boolean equals(Object other) {
      return other instanceof SingletonToken && this.isSameType(other);
   }

   public int hashCode() {
      return HashSeed.value.hashCode();
   }
}

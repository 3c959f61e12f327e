package unnamed;

public final class IntObjectPair {
   public final Object value;
   public final int number;

   /**
    * Constructor arguments come in the order (number, value), the reverse of the field order.
    */
   public IntObjectPair(int number, Object value) {
      this.value = value;
      this.number = number;
   }
}

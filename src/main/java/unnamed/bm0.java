package unnamed;

public final class bm0 {
   public final Object a;
   public final int b;

   /**
    * Constructor arguments come in the order (b, a), the reverse of the field order.
    */
   public bm0(int b, Object a) {
      this.a = a;
      this.b = b;
   }
}

/*
 * Orders keys by major, then by minor; label and detail take no part. For example, (1,5) sorts
 * before (2,0), and (1,2) before (1,3).
 */
package unnamed;

public final class OrderKey implements Comparable {
   public final String label;
   public final String detail;
   public final int major;
   public final int minor;

   public OrderKey(int major, int minor, String label, String detail) {
      super();
      this.major = major;
      this.minor = minor;
      this.label = label;
      this.detail = detail;
   }

   public final int compareTo(Object o) {
      OrderKey other = (OrderKey) o;
      int c = this.major - other.major;
      return c == 0 ? this.minor - other.minor : c;
   }
}

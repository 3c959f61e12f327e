/*
 * Mutable holder for three boolean flags and a byte mode.
 */
package unnamed;

public final class StateFlags {
   public boolean ready;
   public boolean pending;
   public boolean visible;
   public byte mode;
}

/*
 * Holds one shared ByteValue constant built from byte 19.
 */
package unnamed;

public abstract class ByteConstants {

    public static final ByteValue VALUE = new ByteValue((byte) 19);
}

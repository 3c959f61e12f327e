/*
 * DefaultsSource base exposing one shared ByteValue, created once at class load.
 */
package unnamed;

public abstract class SharedDefaults implements DefaultsSource {
    public static final ByteValue defaults = new ByteValue((byte) 18);
}

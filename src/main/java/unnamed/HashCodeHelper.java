package unnamed;

/**
 * Steps of the generated equals/hashCode/toString code of the model classes: each hash step adds a
 * field's hash to the running value and multiplies by the factor.
 */
public final class HashCodeHelper {

    private HashCodeHelper() {
    }

    public static int hashInt(int value, int accumulated, int factor) {
        return (accumulated + value) * factor;
    }

    public static int hashObject(Object value, int accumulated, int factor) {
        return (accumulated + (value == null ? 0 : value.hashCode())) * factor;
    }

    public static StringBuilder newBuilder(String prefix, String first, String separator, String second, String suffix) {
        StringBuilder builder = new StringBuilder();
        builder.append(prefix);
        builder.append(first);
        builder.append(separator);
        builder.append(second);
        builder.append(suffix);
        return builder;
    }

    public static String concat(String prefix, String value, String suffix) {
        return prefix + value + suffix;
    }
}

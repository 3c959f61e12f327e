package unnamed;

/**
 * Shared steps of the value classes' hashCode and toString (DeviceInfo, DisplayInfo).
 */
public final class DataClassSupport {
    private DataClassSupport() {
    }

    /** Adds the hash of {@code value} to {@code hash} and multiplies by {@code multiplier}. */
    public static int addHash(int value, int hash, int multiplier) {
        return (Integer.hashCode(value) + hash) * multiplier;
    }

    /** Adds the hash of {@code value} to {@code hash} and multiplies by {@code multiplier}. */
    public static int addHash(String value, int hash, int multiplier) {
        return (value.hashCode() + hash) * multiplier;
    }

    /** Starts a toString text: the first label, its value, the second label, its value, the third label. */
    public static StringBuilder startToString(String label1, int value1, String label2, int value2, String label3) {
        StringBuilder sb = new StringBuilder(label1);
        sb.append(value1);
        sb.append(label2);
        sb.append(value2);
        sb.append(label3);
        return sb;
    }
}

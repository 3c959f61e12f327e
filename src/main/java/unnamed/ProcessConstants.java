package unnamed;

public abstract class ProcessConstants {
    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
        Logger2.forTag("ProcessUtils");
    }
}

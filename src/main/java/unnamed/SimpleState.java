package unnamed;

/**
 * Outcome of a device-owner system action: DONE, NOT_OWNER, or an ErrorValue carrying the failure
 * message.
 */
public class SimpleState {
    public static final SimpleState DONE = new SimpleState("Done");
    public static final SimpleState NOT_OWNER = new SimpleState("NotOwner");

    private final String name;

    private SimpleState(String name) {
        this.name = name;
    }

    protected SimpleState() {
        this.name = null;
    }

    @Override
    public String toString() {
        return this.name;
    }
}

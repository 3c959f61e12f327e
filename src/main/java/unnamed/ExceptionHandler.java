package unnamed;

public final class ExceptionHandler {
    private ExceptionHandler() {
    }

    /**
     * Rethrows a checked exception that cannot happen at the call site, wrapped as unchecked.
     */
    public static void handle(Exception e) {
        throw new RuntimeException(e);
    }
}

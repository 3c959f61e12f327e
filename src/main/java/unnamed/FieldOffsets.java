package unnamed;

/**
 * Unsafe offsets of the volatile fields that DispatchedTask reads directly.
 */
public final class FieldOffsets {
    /**
     * Offset of DispatchedTask's state field.
     */
    public static final long STATE;

    static {
        try {
            STATE = UnsafeAccess.UNSAFE.objectFieldOffset(DispatchedTask.class.getDeclaredField("_state"));
        } catch (ReflectiveOperationException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private FieldOffsets() {
    }
}

package unnamed;

import java.lang.reflect.Field;

import kotlinx.coroutines.internal.DispatchedContinuation;

import sun.misc.Unsafe;

/**
 * The runtime's Unsafe instance, read once from its private singleton field.
 */
public final class UnsafeAccess {
    public static final Unsafe UNSAFE;
    /**
     * Offset of the slot where a DispatchedContinuation keeps its reusable CancellableContinuation.
     */
    public static final long REUSABLE_CONTINUATION_OFFSET;

    static {
        try {
            Field field = Unsafe.class.getDeclaredField("theUnsafe");
            field.setAccessible(true);
            UNSAFE = (Unsafe) field.get(null);
            REUSABLE_CONTINUATION_OFFSET = UNSAFE.objectFieldOffset(DispatchedContinuation.class.getDeclaredField("_reusableCancellableContinuation$volatile"));
        } catch (ReflectiveOperationException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private UnsafeAccess() {
    }
}

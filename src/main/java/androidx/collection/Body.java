package androidx.collection;

import kotlin.jvm.internal.Intrinsics;

final class Body {
    private Body() {
    }

    /** Throws IllegalArgumentException with the message. */
    static void fail(String message) {
        Intrinsics.throwIllegalArgument(message);
    }
}

/*
 * A holder that cannot be instantiated, whose one helper hands argument failures to Kotlin's
 * intrinsic thrower.
 */
package androidx.collection;

import kotlin.jvm.internal.Intrinsics;

final class ArgumentChecks {
    private ArgumentChecks() {
    }

    /** Throws IllegalArgumentException with the message. */
    static void fail(String message) {
        Intrinsics.throwIllegalArgument(message);
    }
}

/*
 * A download state for a failure with an optional message. Equality and hashing depend only on the
 * message, so two failures with equal messages, or both null, are equal.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class Failed extends DownloadState {
    public final String message;

    public Failed(String message) {
        this.message = message;
    }

    /** A failure with no message, as the download code publishes it. */
    public Failed() {
        this(null);
    }


    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Failed)) {
            return false;
        }
        if (!Intrinsics.areEqual(message, ((Failed) obj).message)) {
            return false;
        }
        return true;
    }


    @Override
    public final int hashCode() {
        // A null message hashes to 0, which matches areEqual treating two nulls as equal.
        return message == null ? 0 : message.hashCode();
    }


    @Override
    public final String toString() {
        return HashCodeHelper.concat("Failed(message=", message, ")");
    }
}

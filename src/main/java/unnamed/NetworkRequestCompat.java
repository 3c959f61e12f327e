/*
 * Value wrapper around a platform NetworkRequest. Its equality, hash and text form all delegate to
 * the wrapped request, with null handled explicitly; TAG is a WorkManager log tag built by
 * Logger.tagWithPrefix.
 */
package unnamed;

import android.net.NetworkRequest;

import androidx.work.Logger;

import kotlin.jvm.internal.Intrinsics;

public final class NetworkRequestCompat {
    public final NetworkRequest wrapped;
    public static final String TAG = Logger.tagWithPrefix("NetworkRequestCompat");

    public NetworkRequestCompat(NetworkRequest wrapped) {
        this.wrapped = wrapped;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof NetworkRequestCompat)) {
            return false;
        }
        NetworkRequestCompat other = (NetworkRequestCompat) obj;
        return Intrinsics.areEqual(this.wrapped, other.wrapped);
    }

    @Override
    public final int hashCode() {
        // A null wrapped request hashes to 0, consistent with equals treating two null-wrapping
        // instances as equal.
        return this.wrapped != null ? this.wrapped.hashCode() : 0;
    }

    @Override
    public final String toString() {
        return "NetworkRequestCompat(wrapped=" + this.wrapped + ')';
    }
}

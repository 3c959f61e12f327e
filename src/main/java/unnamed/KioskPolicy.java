package unnamed;

import java.util.ArrayList;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import okhttp3.internal.tls.CertificateChainCleaner;

public final class KioskPolicy {
    /**
     * Shared instance with no packages and no policy.
     */
    public static final KioskPolicy EMPTY = new KioskPolicy(CollectionsKt.toSet(new ArrayList()), null);
    public final Set packages;
    public final CertificateChainCleaner policy;

    public KioskPolicy(Set set, CertificateChainCleaner downloadResult) {
        this.packages = set;
        this.policy = downloadResult;
    }

    public final boolean equals(Object other) {
        if (!(other instanceof KioskPolicy)) {
            return false;
        }
        KioskPolicy kioskPolicy = (KioskPolicy) other;
        // Set equality, so package order does not matter.
        return kioskPolicy.packages.equals(this.packages) && Intrinsics.areEqual(kioskPolicy.policy, this.policy);
    }

    public final int hashCode() {
        // Matches equals: a null policy contributes 0 to the hash.
        int hash = (this.packages.hashCode() + 1517) * 41;
        CertificateChainCleaner downloadResult = this.policy;
        return hash + (downloadResult != null ? downloadResult.hashCode() : 0);
    }
}

package unnamed;

import com.bumptech.glide.load.Key;

import java.security.MessageDigest;

/**
 * A signature that adds nothing to the digest.
 */
public final class EmptySignature implements Key {
    public static final EmptySignature INSTANCE = new EmptySignature();

    /**
     * Writes no bytes, so this signature leaves the digest unchanged.
     */
    @Override
    public final void updateDiskCacheKey(MessageDigest messageDigest) {
        // Do nothing.
    }

    @Override
    public final String toString() {
        return "EmptySignature";
    }
}

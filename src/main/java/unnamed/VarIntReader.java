package unnamed;

import androidx.media3.common.util.Assertions;
import androidx.media3.extractor.ExtractorInput;

import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;

public final class VarIntReader
{
    /**
     * Entry i is bit 7-i of the first byte. The highest set bit gives the total length, from 1 for
     * 0x80 up to 8 for 0x01.
     */
    public static final long[] LENGTH_MASKS;
    public final byte[] buffer;
    public boolean lengthKnown;
    public int varintLength;
    
    static {
        LENGTH_MASKS = new long[] { 128L, 64L, 32L, 16L, 8L, 4L, 2L, 1L };
    }
    
    public VarIntReader() {
        this.buffer = new byte[8];
    }
    
    // Assembles a big-endian value of varintLength bytes, optionally clearing the length marker bit
    public static long readVarIntValue(final int varintLength, final boolean removeLengthMask, final byte[] varintBytes) {
        // Example: varintLength = 2, bytes 0x41 0x23. With the marker cleared (mask 0x40), the result is
        // 0x0123 = 291; without clearing, it is 0x4123.
        long n2 = (long)varintBytes[0] & 0xFFL;
        long n3 = 255L;
        long n4 = n2;
        if (removeLengthMask) {
            n4 = (n2 & ~VarIntReader.LENGTH_MASKS[varintLength - 1]);
        }
        int n5 = 1;
        long n6;
        while (true) {
            n6 = n4;
            if (n5 >= varintLength) {
                break;
            }
            n4 = (n4 << 8 | ((long)varintBytes[n5] & n3));
            ++n5;
        }
        return n6;
    }
    
    // Returns -1 at end of input and -2 when the value is longer than maximumAllowedLength bytes
    public long readVarLong(final ExtractorInput input, final boolean allowEndOfInput, final boolean removeLengthMask, int maximumAllowedLength) throws EOFException, InterruptedIOException, IOException {
        // The length survives a failed read of the remaining bytes, so a retry resumes without
        // rereading the first byte.
        if (!this.lengthKnown) {
            // At end of input, -1 is returned with no state changed.
            if (!input.readFully(this.buffer, 0, 1, allowEndOfInput)) {
                return -1L;
            }
            final int n2 = this.buffer[0] & 0xFF;
            int varintLength = -1;
            int i = 0;
            int n3;
            while (true) {
                n3 = varintLength;
                if (i >= 8) {
                    break;
                }
                if ((VarIntReader.LENGTH_MASKS[i] & (long)n2) != 0x0L) {
                    n3 = i + 1;
                    break;
                }
                ++i;
            }
            this.varintLength = n3;
            // A first byte of 0x00 has no marker, so the read fails with IllegalStateException and
            // the length stays unknown.
            if (n3 == -1) {
                Assertions.checkState(false, "No valid varint length mask found");
                return 0L;
            }
            this.lengthKnown = true;
        }
        final int varintLength2 = this.varintLength;
        // The first byte has already been consumed when -2 is returned.
        if (varintLength2 > maximumAllowedLength) {
            this.lengthKnown = false;
            return -2L;
        }
        if (varintLength2 != 1) {
            input.readFully(this.buffer, 1, varintLength2 - 1, false);
        }
        this.lengthKnown = false;
        final byte[] buffer = this.buffer;
        return readVarIntValue(this.varintLength, removeLengthMask, buffer);
    }
}

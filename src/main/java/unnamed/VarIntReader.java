package unnamed;

import androidx.media3.common.C;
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
        long firstByte = (long)varintBytes[0] & 0xFFL;
        long value = firstByte;
        if (removeLengthMask) {
            value = (firstByte & ~VarIntReader.LENGTH_MASKS[varintLength - 1]);
        }
        int index = 1;
        long result;
        while (true) {
            result = value;
            if (index >= varintLength) {
                break;
            }
            value = (value << 8 | ((long)varintBytes[index] & 0xFFL));
            ++index;
        }
        return result;
    }
    
    // Returns -1 at end of input and -2 when the value is longer than maximumAllowedLength bytes
    public long readVarLong(final ExtractorInput input, final boolean allowEndOfInput, final boolean removeLengthMask, int maximumAllowedLength) throws EOFException, InterruptedIOException, IOException {
        // The length survives a failed read of the remaining bytes, so a retry resumes without
        // rereading the first byte.
        if (!this.lengthKnown) {
            // At end of input, -1 is returned with no state changed.
            if (!input.readFully(this.buffer, 0, 1, allowEndOfInput)) {
                return C.RESULT_END_OF_INPUT;
            }
            final int firstByte = this.buffer[0] & 0xFF;
            int i = 0;
            int length;
            while (true) {
                length = C.LENGTH_UNSET;
                if (i >= 8) {
                    break;
                }
                if ((VarIntReader.LENGTH_MASKS[i] & (long)firstByte) != 0x0L) {
                    length = i + 1;
                    break;
                }
                ++i;
            }
            this.varintLength = length;
            // A first byte of 0x00 has no marker, so the read fails with IllegalStateException and
            // the length stays unknown.
            if (length == C.LENGTH_UNSET) {
                Assertions.checkState(false, "No valid varint length mask found");
                return 0L;
            }
            this.lengthKnown = true;
        }
        final int varintLength = this.varintLength;
        // The first byte has already been consumed when -2 is returned.
        if (varintLength > maximumAllowedLength) {
            this.lengthKnown = false;
            return C.RESULT_MAX_LENGTH_EXCEEDED;
        }
        if (varintLength != 1) {
            input.readFully(this.buffer, 1, varintLength - 1, false);
        }
        this.lengthKnown = false;
        return readVarIntValue(this.varintLength, removeLengthMask, this.buffer);
    }
}

package androidx.media3.extractor.avi;

import androidx.media3.common.C;
import androidx.media3.common.util.Assertions;
import androidx.media3.common.util.Util;
import androidx.media3.extractor.SeekMap;
import androidx.media3.extractor.SeekPoint;
import androidx.media3.extractor.TrackOutput;

import java.math.RoundingMode;
import java.util.Arrays;

/**
 * Seek index held in parallel arrays: positions[i] is the seek position for entry i and
 * sampleIndices[i] its sample index. Both arrays have a fixed capacity of 512.
 */
public final class SeekTable {
    public int cursor;
    public int lastIndex;
    public int lastSeekSample;
    public int pendingSkip;
    public int entryCount;
    public final AviStreamHeaderChunk header;
    public final int chunkId;
    public final long scaledDurationUs;
    public final TrackOutput trackOutput;
    public final int alternativeChunkId;
    public long defaultPosition;
    public long[] positions;
    public int[] sampleIndices;
    public int blockSize;

    public SeekTable(int streamId, AviStreamHeaderChunk header, TrackOutput trackOutput) {
        int block = header.length;
        this.header = header;
        int trackType = header.getTrackType();
        // Only audio and video headers pass the argument check below.
        boolean ok = trackType == C.TRACK_TYPE_AUDIO || trackType == C.TRACK_TYPE_VIDEO;
        Assertions.checkArgument(ok);
        int typeBits = (trackType == C.TRACK_TYPE_VIDEO) ? 1667497984 : 1651965952;
        // two ASCII digits of the number: ones digit in the high byte, tens digit in the low byte
        int onesDigit = ((streamId % 10) + '0') << 8;
        // Worked example: stream 42 gives ('2' << 8) | '4'. A stream of 100 or more makes the low byte
        // a non-digit character.
        int tensDigit = streamId / 10 + '0';
        int streamDigits = onesDigit | tensDigit;
        this.chunkId = typeBits | streamDigits;
        long total = header.scale * C.MICROS_PER_SECOND;
        long rateSec = header.rate;
        this.scaledDurationUs = Util.scaleLargeValue(block, total, rateSec, RoundingMode.DOWN);
        this.trackOutput = trackOutput;
        // Only video gets an alternative chunk id. Audio stores -1.
        this.alternativeChunkId = (trackType == C.TRACK_TYPE_VIDEO) ? (0x62640000 | streamDigits) : -1;
        this.defaultPosition = -1L;
        this.positions = new long[512];
        this.sampleIndices = new int[512];
        this.blockSize = block;
    }

    public final SeekPoint seekPointAt(int index) {
        long sampleIdx = sampleIndices[index];
        long denom = blockSize;
        // Time per sample uses integer division, so any remainder is dropped. A blockSize of 0
        // throws ArithmeticException.
        long sampleDurationUs = scaledDurationUs / denom;
        long timeUs = sampleIdx * sampleDurationUs;
        long position = positions[index];
        return new SeekPoint(timeUs, position);
    }

    public final SeekMap.SeekPoints seekPoints(long query) {
        // With no entries, both sides of the pair point at sample time 0 and defaultPosition, which
        // starts at -1.
        if (entryCount == 0) {
            SeekPoint point = new SeekPoint(0L, this.defaultPosition);
            return new SeekMap.SeekPoints(point, point);
        }
        long denom = blockSize;
        int guess = (int) (query / (scaledDurationUs / denom));
        int floor = Util.binarySearchFloor(Arrays.copyOf(sampleIndices, entryCount), guess, true, true);
        // On an exact hit, the same point is returned as both the lower and upper bound.
        if (sampleIndices[floor] == guess) {
            SeekPoint pt = seekPointAt(floor);
            return new SeekMap.SeekPoints(pt, pt);
        }
        SeekPoint before = seekPointAt(floor);
        int nextIdx = floor + 1;
        // When floor is the last filled entry, there is no next entry, so both sides use the floor
        // point.
        if (nextIdx < entryCount) {
            return new SeekMap.SeekPoints(before, seekPointAt(nextIdx));
        }
        return new SeekMap.SeekPoints(before, before);
    }
}

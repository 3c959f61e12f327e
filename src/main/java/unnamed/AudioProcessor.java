package unnamed;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public interface AudioProcessor {

    /**
     * Shared zero-capacity direct buffer in native order, for returning empty output.
     */
    ByteBuffer EMPTY_BUFFER = ByteBuffer.allocateDirect(0).order(ByteOrder.nativeOrder());

    boolean isActive();

    AudioFormatSpec configure(AudioFormatSpec audioFormat) throws UnhandledFormatException;

    void queueInputBuffer(ByteBuffer inputBuffer);

    void queueEndOfStream();

    ByteBuffer getOutput();

    boolean isEnded();

    void reset();

    /**
     * By default timing is unchanged, so times pass through as given.
     */
    default long toStreamTime(long handledEndOfStreamTimeUs) {
        return handledEndOfStreamTimeUs;
    }

    void setListener(ProcessorListener listener);
}

/*
 * Contract for one stage of an audio pipeline: configure it with an input format, feed it buffers
 * and an end-of-stream signal, then drain its output until it reports ended.
 */
package unnamed;

import androidx.media3.common.audio.AudioProcessor.AudioFormat;
import androidx.media3.common.audio.AudioProcessor.UnhandledAudioFormatException;
import androidx.media3.exoplayer.audio.AudioSink;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public interface AudioProcessor {

    /**
     * A shared direct buffer with zero capacity, in native byte order, usable as output that holds
     * no data.
     */
    ByteBuffer EMPTY_BUFFER = ByteBuffer.allocateDirect(0).order(ByteOrder.nativeOrder());

    boolean isActive();

    AudioFormat configure(AudioFormat audioFormat) throws UnhandledAudioFormatException;

    void queueInputBuffer(ByteBuffer inputBuffer);

    void queueEndOfStream();

    ByteBuffer getOutput();

    boolean isEnded();

    void reset();

    /**
     * By default, times pass through unchanged.
     */
    default long toStreamTime(long timeUs) {
        return timeUs;
    }

    void setListener(AudioSink.Listener listener);
}

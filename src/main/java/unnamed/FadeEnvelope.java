/*
 * Holds the timing and gain settings of a fade curve and computes the gain at a given time.
 */
package unnamed;

import androidx.media3.common.util.Util;

public final class FadeEnvelope {
    public short fadeInDurationMs;
    public short fadeOutDurationMs;
    public float floorGain;
    public long startMs;
    public long endMs;
    public long fadeOutStartMs;
    public float peakGain;
    public int durationMs;

    // Ramps up to half gain from startMs; once fadeOutStartMs is reached, rises from (1 - peakGain) to 1.
    public float getGainAt(long timeMs) {
        long startMs = this.startMs;
        if (timeMs < startMs) return 0f;
        long fadeOutStartMs = this.fadeOutStartMs;
        // A negative fadeOutStartMs turns the second phase off.
        if (fadeOutStartMs >= 0L && timeMs >= fadeOutStartMs) {
            float peakGain = this.peakGain;
            // For example, with peakGain 0.8 and durationMs 1000, at 500 ms in: 0.5 * 0.8 + 0.2 =
            // 0.6.
            return Util.constrainValue((float) (timeMs - fadeOutStartMs) / durationMs, 0f, 1f) * peakGain + (1f - peakGain);
        }
        // For example, with fadeInDurationMs 200, at 100 ms after start: 0.5 * 0.5 = 0.25. The
        // clamp caps this phase at 0.5.
        return Util.constrainValue((float) (timeMs - startMs) / fadeInDurationMs, 0f, 1f) * 0.5f;
    }
}

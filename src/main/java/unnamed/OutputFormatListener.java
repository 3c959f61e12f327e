package unnamed;

import android.media.MediaFormat;

import androidx.media3.common.Format;

public interface OutputFormatListener
{
    /**
     * The Format passed here is the same type FormatPriority reads its default flag from.
     */
    void onOutputFormat(final long presentationTime, final long releaseTime, final Format format, final MediaFormat mediaFormat);
}

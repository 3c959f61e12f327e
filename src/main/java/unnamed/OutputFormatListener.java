package unnamed;

import android.media.MediaFormat;

public interface OutputFormatListener
{
    /**
     * The Header passed here is the same type FormatPriority reads its default flag from.
     */
    void onOutputFormat(final long presentationTime, final long releaseTime, final Header header, final MediaFormat mediaFormat);
}

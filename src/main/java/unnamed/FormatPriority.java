/*
 * Ranks a media format first by renderer support and then by its default selection flag. Sorting
 * in ascending order therefore puts supported default formats last.
 */
package unnamed;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.exoplayer.RendererCapabilities;

import com.google.common.collect.ComparisonChain;

public final class FormatPriority implements Comparable<FormatPriority>
{
    public final boolean isDefault;
    public final boolean isSupported;
    
    public FormatPriority(final Format format, final int formatSupport) {
        // Only SELECTION_FLAG_DEFAULT of the selection flags marks the default.
        this.isDefault = ((format.selectionFlags & C.SELECTION_FLAG_DEFAULT) != 0x0);
        this.isSupported = RendererCapabilities.isFormatSupported(formatSupport, false);
    }
    
    @Override
    public int compareTo(final FormatPriority formatPriority) {
        // ComparisonChain orders false before true, so support outranks the default flag: a
        // supported non-default format beats an unsupported default one.
        return ComparisonChain.start().compare(this.isSupported, formatPriority.isSupported).compare(this.isDefault, formatPriority.isDefault).result();
    }
}

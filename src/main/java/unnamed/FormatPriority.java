package unnamed;

public final class FormatPriority implements Comparable<FormatPriority>
{
    public final boolean isDefault;
    public final boolean isSupported;
    
    public FormatPriority(final Header header, final int n) {
        // Only bit 0 of the header flags marks the default.
        this.isDefault = ((header.flags & 0x1) != 0x0);
        this.isSupported = FormatSupport.isSupported(n, false);
    }
    
    @Override
    public int compareTo(final FormatPriority formatPriority) {
        // Support is compared first. The default flag only decides between entries whose support
        // is equal.
        return CompareChain.ACTIVE.compare(this.isSupported, formatPriority.isSupported).compare(this.isDefault, formatPriority.isDefault).result();
    }
}

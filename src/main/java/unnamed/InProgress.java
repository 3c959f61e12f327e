/*
 * Download state that carries a progress percentage, with value equality.
 */
package unnamed;

public final class InProgress extends DownloadState {
    public final float progressPercent;

    public InProgress(float progressPercent) {
        this.progressPercent = progressPercent;
    }

    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof InProgress)) return false;
        InProgress other = (InProgress) obj;
        // Float.compare makes NaN equal to NaN and keeps 0.0 and -0.0 distinct; Float.hashCode
        // matches that.
        return Float.compare(this.progressPercent, other.progressPercent) == 0;
    }

    public final int hashCode() {
        return Float.hashCode(this.progressPercent);
    }

    public final String toString() {
        return "InProgress(progressPercent=" + this.progressPercent + ')';
    }
}

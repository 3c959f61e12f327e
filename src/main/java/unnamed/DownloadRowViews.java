package unnamed;

import android.view.View;
import android.widget.TextView;

/** The views of one row of the download overlay, kept per item name so the row can be updated. */
public final class DownloadRowViews {
    public final View row;
    public final TextView nameText;
    public final TextView statusText;
    public final TextView percentText;

    public DownloadRowViews(View row, TextView nameText, TextView statusText, TextView percentText) {
        this.row = row;
        this.nameText = nameText;
        this.statusText = statusText;
        this.percentText = percentText;
    }
}

package unnamed;

import android.view.View;

public final class DialogItemClickListener implements View.OnClickListener {
    public final p11 owner;
    public final int position;

    public DialogItemClickListener(p11 owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        w11 dialog = owner.e;
        p11 dialogHolder = owner;
        // When position equals owner.d, w11.a is skipped, but the dialog is still dismissed.
        if (position != dialogHolder.d) {
            w11.a(dialog, dialogHolder.c[position]);
        }
        dialog.w.dismiss();
    }
}

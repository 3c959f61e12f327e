package unnamed;

import android.graphics.Bitmap;
import android.graphics.Color;

import kotlin.jvm.functions.Function0;

/** Makes the one-pixel black bitmap used as the video poster of app pages. */
public final class BlackVideoPosterInitializer implements Function0<Bitmap> {
    public final byte kind;

    public BlackVideoPosterInitializer(byte kind) {
        this.kind = kind;
    }

    @Override
    public final Bitmap invoke() {
        Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLACK);
        return bitmap;
    }
}

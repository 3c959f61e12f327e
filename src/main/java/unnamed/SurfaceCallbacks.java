package unnamed;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;

/** Callbacks for surface view state events. */
public final class SurfaceCallbacks implements SurfaceHolder.Callback, TextureView.SurfaceTextureListener {

    /** The owner of the surface. */
    public final s20 surfaceOwner;

    /**
     * Creates a new instance.
     *
     * @param surfaceOwner The owner of the surface.
     */
    public SurfaceCallbacks(s20 surfaceOwner) {
        this.surfaceOwner = surfaceOwner;
    }

    // SurfaceHolder.Callback.

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // The SurfaceHolder path forwards the surface only while surfaceOwner.Y is set.
        if (surfaceOwner.Y) {
            surfaceOwner.N(surfaceHolder.getSurface());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        surfaceOwner.B(width, height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        if (surfaceOwner.Y) {
            surfaceOwner.N(null);
        }
        // The size is reset to 0 by 0 whether or not Y is set.
        surfaceOwner.B(0, 0);
    }

    // TextureView.SurfaceTextureListener.

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // The texture path always forwards a new Surface, and keeps it in V.
        Surface surface = new Surface(surfaceTexture);
        surfaceOwner.N(surface);
        surfaceOwner.V = surface;
        surfaceOwner.B(width, height);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        surfaceOwner.B(width, height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        surfaceOwner.N(null);
        surfaceOwner.B(0, 0);
        // Returning true lets TextureView release the SurfaceTexture itself; this listener does
        // not use it afterwards.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        // Do nothing.
    }
}

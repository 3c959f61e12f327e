package unnamed;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;

import androidx.media3.exoplayer.ExoPlayerImpl;

/** Callbacks for surface view state events. */
public final class SurfaceCallbacks implements SurfaceHolder.Callback, TextureView.SurfaceTextureListener {

    /** The owner of the surface. */
    public final ExoPlayerImpl surfaceOwner;

    /**
     * Creates a new instance.
     *
     * @param surfaceOwner The owner of the surface.
     */
    public SurfaceCallbacks(ExoPlayerImpl surfaceOwner) {
        this.surfaceOwner = surfaceOwner;
    }

    // SurfaceHolder.Callback.

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // The SurfaceHolder path forwards the surface only while the holder's surface is the video output.
        if (surfaceOwner.surfaceHolderSurfaceIsVideoOutput) {
            surfaceOwner.setVideoOutputInternal(surfaceHolder.getSurface());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        surfaceOwner.maybeNotifySurfaceSizeChanged(width, height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        if (surfaceOwner.surfaceHolderSurfaceIsVideoOutput) {
            surfaceOwner.setVideoOutputInternal(null);
        }
        // The size is reset to 0 by 0 whether or not the holder's surface is the video output.
        surfaceOwner.maybeNotifySurfaceSizeChanged(0, 0);
    }

    // TextureView.SurfaceTextureListener.

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // The texture path always forwards a new Surface, and keeps it as the owned surface.
        Surface surface = new Surface(surfaceTexture);
        surfaceOwner.setVideoOutputInternal(surface);
        surfaceOwner.ownedSurface = surface;
        surfaceOwner.maybeNotifySurfaceSizeChanged(width, height);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        surfaceOwner.maybeNotifySurfaceSizeChanged(width, height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        surfaceOwner.setVideoOutputInternal(null);
        surfaceOwner.maybeNotifySurfaceSizeChanged(0, 0);
        // Returning true lets TextureView release the SurfaceTexture itself; this listener does
        // not use it afterwards.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        // Do nothing.
    }
}

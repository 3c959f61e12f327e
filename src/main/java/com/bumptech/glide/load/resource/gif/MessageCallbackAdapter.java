package com.bumptech.glide.load.resource.gif;

import android.os.Handler;
import android.os.Message;

public final class MessageCallbackAdapter implements Handler.Callback {

    public final GifFrameLoader owner;

    public MessageCallbackAdapter(GifFrameLoader owner) {
        this.owner = owner;
    }

    @Override // android.os.Handler.Callback
    public final boolean handleMessage(Message msg) {
        // what 1 is processed and consumed. what 2 clears the target but returns false, so
        // Handler.handleMessage also runs. Other values are not handled.
        if (msg.what == 1) {
            GifFrameLoader.DelayTarget delayTarget = (GifFrameLoader.DelayTarget) msg.obj;
            this.owner.onFrameReady(delayTarget);
            return true;
        }
        if (msg.what != 2) {
            return false;
        }
        GifFrameLoader.DelayTarget delayTarget = (GifFrameLoader.DelayTarget) msg.obj;
        this.owner.requestManager.clear(delayTarget);
        return false;
    }
}

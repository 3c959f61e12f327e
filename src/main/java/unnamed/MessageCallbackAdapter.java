package unnamed;

import android.os.Handler;
import android.os.Message;

public final class MessageCallbackAdapter implements Handler.Callback {

    public final MessageProcessor owner;

    public MessageCallbackAdapter(MessageProcessor owner) {
        this.owner = owner;
    }

    @Override // android.os.Handler.Callback
    public final boolean handleMessage(Message msg) {
        // what 1 is processed and consumed. what 2 notifies the listener but returns false, so
        // Handler.handleMessage also runs. Other values are not handled.
        if (msg.what == 1) {
            QueuedMessage queuedMessage = (QueuedMessage) msg.obj;
            this.owner.process(queuedMessage);
            return true;
        }
        if (msg.what != 2) {
            return false;
        }
        QueuedMessage releasedMessage = (QueuedMessage) msg.obj;
        this.owner.listener.onMessage(releasedMessage);
        return false;
    }
}

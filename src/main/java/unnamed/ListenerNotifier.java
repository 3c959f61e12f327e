/*
 * Delivers one event to each unreleased listener holder, after marking the event flag and setting
 * flushed on that holder.
 */
package unnamed;

import androidx.media3.common.C;
import androidx.media3.common.util.ListenerSet;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArraySet;

public final class ListenerNotifier implements Runnable {
    public final CopyOnWriteArraySet listeners;
    public final int eventFlag;
    public final ListenerSet.Event event;

    public ListenerNotifier(CopyOnWriteArraySet listeners, int eventFlag, ListenerSet.Event event) {
        this.listeners = listeners;
        this.eventFlag = eventFlag;
        this.event = event;
    }

    @Override
    public final void run() {
        // The copy-on-write iterator sees the set as of this call, so holders added or removed
        // during delivery do not change this pass.
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            ListenerHolder listenerHolder = (ListenerHolder) it.next();
            // released is read at each holder's turn, so a holder released by an earlier listener
            // is skipped.
            if (!listenerHolder.released) {
                // C.INDEX_UNSET means no flag to mark; the event is still delivered.
                if (this.eventFlag != C.INDEX_UNSET) {
                    listenerHolder.flags.mark(this.eventFlag);
                }
                listenerHolder.flushed = true;
                this.event.invoke(listenerHolder.listener);
            }
        }
    }
}

/*
 * A Runnable that carries out one small deferred action, picked by the kind byte given at
 * construction, on the target and argument it holds. Kind 3 schedules a WorkSpec, 6 resumes a
 * continuation with a failure, 8 hands a value to a Consumer, 9 resumes a cancellable
 * continuation; any other kind does nothing.
 */
package unnamed;

import android.graphics.Typeface;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.util.Consumer;
import androidx.work.Logger;
import androidx.work.impl.Scheduler;
import androidx.work.impl.model.WorkSpec;

import com.elradex.player.R;

import java.util.concurrent.ExecutionException;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlinx.coroutines.CancellableContinuation;
import kotlinx.coroutines.CoroutineDispatcher;

public final class TaskRunnable implements Runnable {
    public final Object argument;
    public final byte kind;
    public Object target;

    public TaskRunnable(Object target, Object argument, byte kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Each cast depends on the kind being paired with matching target and argument types; a
        // mismatch throws ClassCastException when run.
        switch (this.kind) {
            case 3: {
                Logger logger = Logger.get();
                String tag = Logger.tagWithPrefix("DelayedWorkTracker");
                WorkSpec workSpec = (WorkSpec) this.target;
                logger.debug(tag, "Scheduling work " + workSpec.id);
                ((Scheduler) this.argument).schedule(workSpec);
                return;
            }
            case 6:
                // intercepted() sends the resumption through the continuation's dispatcher instead
                // of resuming it directly here.
                IntrinsicsKt.intercepted((Continuation) this.target).resumeWith(ResultKt.createFailure((Throwable) this.argument));
                return;
            case 8:
                ((Consumer) this.target).accept(this.argument);
                return;
            case 9:
                ((CancellableContinuation) this.argument).resumeUndispatched((CoroutineDispatcher) this.target, kotlin.Unit.INSTANCE);
                return;
        }
    }

    /**
     * Sets the same three fields as the first constructor, taking argument before target.
     */
    public TaskRunnable(Object argument, Object target, byte kind, boolean argumentFirst) {
        this.kind = kind;
        this.argument = argument;
        this.target = target;
    }
}

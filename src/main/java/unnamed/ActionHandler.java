/*
 * Runs one of four Unit-returning callbacks, chosen by the kind byte: kind 0 reports the first
 * argument as an error to a ProgressListener, kind 1 hands a remote command to the MainActivity's
 * command handler, kind 2 clears and completes a JobHandle, and any other kind detaches a
 * HandlerNode. The target object must be of the type its kind expects, or invoke fails with a
 * ClassCastException.
 */
package unnamed;

import android.util.Log;

import com.elradex.player.MainActivity;

import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public final class ActionHandler implements Function3 {
    public final byte kind;
    public final Object target;

    /**
     * The context argument is not stored; this constructor always builds a kind-2 handler for the
     * given job handle.
     */
    public ActionHandler(JobHandle jobHandle, HandlerContext context) {
        this.kind = 2;
        this.target = jobHandle;
    }

    @Override
    public final Object invoke(Object first, Object second, Object third) {
        Unit unit = Unit.INSTANCE;
        switch (this.kind) {
            case 0:
                ((ProgressListener) this.target).onError((Throwable) first);
                return unit;
            case 1:
                String requestId = (String) first;
                String command = (String) second;
                Map params = (Map) third;
                MainActivity mainActivity = (MainActivity) this.target;
                try {
                    CommandHandler commandHandler = mainActivity.remoteCommandHandler;
                    if (commandHandler != null) {
                        commandHandler.dispatchCommand(requestId, command, params);
                    } else {
                        // This call throws, so the throw below is never reached; the exception is
                        // caught below and logged like any other dispatch failure.
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("remoteCommandHandler");
                        throw null;
                    }
                } catch (Exception e) {
                    Log.e("MainActivity", "Failed command " + command, e);
                }
                return unit;
            case 2:
                JobHandle jobHandle = (JobHandle) this.target;
                // The handle's STATE is cleared to null before the handle is completed with a null
                // result.
                JobHandle.STATE.set(jobHandle, null);
                jobHandle.complete(null);
                return unit;
            default:
                ((HandlerNode) this.target).detach();
                return unit;
        }
    }

    /**
     * The kind must match the target's type as listed in invoke.
     */
    public ActionHandler(Object target, byte kind) {
        this.kind = kind;
        this.target = target;
    }
}

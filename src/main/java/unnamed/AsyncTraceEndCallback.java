package unnamed;

import android.os.Build;
import android.os.Trace;

import androidx.work.ListenableWorker;
import androidx.work.impl.model.WorkSpec;

import java.lang.reflect.Method;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Takes a Throwable, which may be null. A WorkerStoppedException has its reason passed to the worker's
 * stop. When tracing is enabled and the tag is non-null, it ends the async trace section keyed by the hash of
 * workSpec.id.
 */
public final class AsyncTraceEndCallback implements Function1 {
    public final ListenableWorker worker;
    public final boolean tracingEnabled;
    public final String traceTag;
    public final WorkSpec workSpec;

    public AsyncTraceEndCallback(ListenableWorker worker, boolean tracingEnabled, String traceTag, WorkSpec workSpec) {
        this.worker = worker;
        this.tracingEnabled = tracingEnabled;
        this.traceTag = traceTag;
        this.workSpec = workSpec;
    }

    @Override
    public final Object invoke(Object obj) {
        Throwable throwable = (Throwable) obj;
        if (throwable instanceof WorkerStoppedException) {
            int stopReason = ((WorkerStoppedException) throwable).getReason();
            worker.stop(stopReason);
        }
        if (tracingEnabled) {
            if (traceTag != null) {
                int hashCode = workSpec.id.hashCode();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    androidx.tracing.Trace.endAsyncSection(traceTag, hashCode);
                } else {
                    String sanitized = androidx.tracing.Trace.truncatedTraceSectionLabel(traceTag);
                    // Below API 29 the method is looked up reflectively and cached.
                    try {
                        Method asyncTraceEndMethod = androidx.tracing.Trace.sAsyncTraceEndMethod;
                        if (asyncTraceEndMethod == null) {
                            // The lookup result is cached in Trace.sAsyncTraceEndMethod, so reflection runs
                            // once per process. Failures go to Trace.handleException and are never rethrown.
                            asyncTraceEndMethod = Trace.class.getMethod("asyncTraceEnd", Long.TYPE, String.class, Integer.TYPE);
                            androidx.tracing.Trace.sAsyncTraceEndMethod = asyncTraceEndMethod;
                        }
                        asyncTraceEndMethod.invoke(null, Long.valueOf(androidx.tracing.Trace.sTraceTagApp), sanitized, Integer.valueOf(hashCode));
                    } catch (Exception e) {
                        androidx.tracing.Trace.handleException("asyncTraceEnd", e);
                    }
                }
            }
        }
        // The same value is returned whether or not anything was traced.
        return Unit.INSTANCE;
    }
}

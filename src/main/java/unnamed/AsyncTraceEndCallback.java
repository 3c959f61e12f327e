package unnamed;

import android.os.Build;
import android.os.Trace;

import androidx.work.ListenableWorker;
import androidx.work.impl.model.WorkSpec;

import java.lang.reflect.Method;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Takes a Throwable, which may be null. An m02 has its code passed to the error handler. When in a
 * transaction with a non-null name, it ends the async trace section keyed by the hash of
 * $traceToken.a.
 */
public final class AsyncTraceEndCallback implements Function1 {
    public final ListenableWorker $errorHandler;
    public final boolean $inTransaction;
    public final String $operationName;
    public final WorkSpec $traceToken;

    public AsyncTraceEndCallback(ListenableWorker errorHandler, boolean inTransaction, String operationName, WorkSpec traceToken) {
        this.$errorHandler = errorHandler;
        this.$inTransaction = inTransaction;
        this.$operationName = operationName;
        this.$traceToken = traceToken;
    }

    @Override
    public final Object invoke(Object obj) {
        Throwable throwable = (Throwable) obj;
        if (throwable instanceof m02) {
            int errorCode = ((m02) throwable).f;
            $errorHandler.stop(errorCode);
        }
        if ($inTransaction) {
            String operationName = $operationName;
            if (operationName != null) {
                int hashCode = $traceToken.id.hashCode();
                if (Build.VERSION.SDK_INT >= 29) {
                    androidx.tracing.Trace.endAsyncSection(operationName, hashCode);
                } else {
                    String sanitized = ba0.x(operationName);
                    // Below API 29 the method is looked up reflectively and cached.
                    try {
                        Method asyncTraceEndMethod = ba0.n;
                        if (asyncTraceEndMethod == null) {
                            // The lookup result is cached in the static ba0.n, so reflection runs
                            // once per process. Failures go to ba0.o and are never rethrown.
                            asyncTraceEndMethod = Trace.class.getMethod("asyncTraceEnd", Long.TYPE, String.class, Integer.TYPE);
                            ba0.n = asyncTraceEndMethod;
                        }
                        asyncTraceEndMethod.invoke(null, Long.valueOf(ba0.k), sanitized, Integer.valueOf(hashCode));
                    } catch (Exception e) {
                        ba0.o("asyncTraceEnd", e);
                    }
                }
            }
        }
        // The same value is returned whether or not anything was traced.
        return Unit.INSTANCE;
    }
}

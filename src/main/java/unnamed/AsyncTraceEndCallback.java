package unnamed;

import android.os.Build;
import android.os.Trace;

import java.lang.reflect.Method;

/**
 * Takes a Throwable, which may be null. An m02 has its code passed to the error handler. When in a
 * transaction with a non-null name, it ends the async trace section keyed by the hash of
 * $traceToken.a.
 */
public final class AsyncTraceEndCallback implements a80 {
    public final mk0 $errorHandler;
    public final boolean $inTransaction;
    public final String $operationName;
    public final w02 $traceToken;

    public AsyncTraceEndCallback(mk0 errorHandler, boolean inTransaction, String operationName, w02 traceToken) {
        this.$errorHandler = errorHandler;
        this.$inTransaction = inTransaction;
        this.$operationName = operationName;
        this.$traceToken = traceToken;
    }

    @Override
    public final Object a(Object obj) {
        Throwable throwable = (Throwable) obj;
        if (throwable instanceof m02) {
            int errorCode = ((m02) throwable).f;
            $errorHandler.f(errorCode);
        }
        if ($inTransaction) {
            String operationName = $operationName;
            if (operationName != null) {
                int hashCode = $traceToken.a.hashCode();
                if (Build.VERSION.SDK_INT >= 29) {
                    oo1.b(ba0.x(operationName), hashCode);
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
        return ns1.a;
    }
}

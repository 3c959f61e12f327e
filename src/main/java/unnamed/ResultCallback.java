/*
 * Declares a result receiver and an execute method taking a continuation.
 */
package unnamed;

public interface ResultCallback {
    void onResult(Object result);

    Object execute(ContinuationImpl continuation);
}

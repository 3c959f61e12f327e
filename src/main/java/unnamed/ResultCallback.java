package unnamed;

/**
 * onResult delivers a value; execute runs with a coroutine continuation.
 */
public interface ResultCallback {
    void onResult(Object obj);

    Object execute(ContinuationImpl continuation);
}

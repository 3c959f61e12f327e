package unnamed

/**
 * Suspend block that passes the value read from the given [vz0] to [sink].
 */
class SuspendCheckLambda(
    private val retry: Boolean,
    private val mutex: db1,
    private val sink: wn,
) {
    suspend fun run(input: vz0): Any? {
        // input must be an h51; any other vz0 fails the cast.
        return sink.a((input as h51).b())
    }
}

@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import androidx.room.RoomDatabase as db1
import androidx.room.Transactor as vz0
import androidx.room.coroutines.RawConnectionAccessor as h51
import androidx.sqlite.SQLiteConnection

/** The block that Room's performSuspending runs on the connection. */
private typealias wn = (SQLiteConnection) -> Any?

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
        return sink((input as h51).rawConnection)
    }
}

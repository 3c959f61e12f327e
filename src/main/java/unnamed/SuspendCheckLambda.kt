@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import androidx.room.RoomDatabase
import androidx.room.Transactor
import androidx.room.coroutines.RawConnectionAccessor
import androidx.sqlite.SQLiteConnection

/** The block that Room's performSuspending runs on the connection. */
private typealias ConnectionBlock = (SQLiteConnection) -> Any?

/**
 * Suspend block that passes the value read from the given [Transactor] to [sink].
 */
class SuspendCheckLambda(
    private val inTransaction: Boolean,
    private val database: RoomDatabase,
    private val sink: ConnectionBlock,
) {
    suspend fun run(input: Transactor): Any? {
        // input must be a RawConnectionAccessor; any other Transactor fails the cast.
        return sink((input as RawConnectionAccessor).rawConnection)
    }
}

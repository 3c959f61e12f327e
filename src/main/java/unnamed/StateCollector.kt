package unnamed

import androidx.room.RoomDatabase
import androidx.room.Transactor
import androidx.sqlite.SQLiteConnection
import kotlin.coroutines.Continuation

/**
 * The block that StateCollectCoroutine hands to the database's connection: it runs [block] on the
 * connection's raw SQLite connection, as SuspendCheckLambda does. Like SuspendCheckLambda it opens no
 * transaction of its own: [inTransaction] is only handed on, and readOnly was already used to pick the
 * connection.
 */
class StateCollector(
    continuation: Continuation<Any?>?,
    private val block: (SQLiteConnection) -> Any?,
    private val database: RoomDatabase,
    private val inTransaction: Boolean,
    readOnly: Boolean,
) : suspend (Transactor) -> Any? {
    override suspend fun invoke(transactor: Transactor): Any? =
        SuspendCheckLambda(inTransaction, database, block).run(transactor)
}

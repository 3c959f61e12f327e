package unnamed

import androidx.room.RoomDatabase
import androidx.room.Transactor
import androidx.sqlite.SQLiteConnection
import kotlin.coroutines.Continuation

/**
 * The block that StateCollectCoroutine hands to the database's connection: it runs [block] on the
 * connection's raw SQLite connection, as SuspendCheckLambda does.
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

@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import androidx.room.RoomDatabase
import androidx.sqlite.SQLiteConnection
import kotlin.coroutines.Continuation

/** The block that Room's performBlocking runs on the connection. */
private typealias ConnectionCallback = (SQLiteConnection) -> Any?

class StateCollectCoroutine(
    continuation: Continuation<Any?>?,
    val callback: ConnectionCallback,
    val database: RoomDatabase,
    val inTransaction: Boolean,
    val readOnly: Boolean,
) {
    suspend fun invokeSuspend() = run {
        // pending is true only when inTransaction is set and either isOpenInternal or inTransaction() is false.
        val pending = (!database.isOpenInternal || !database.inTransaction()) && inTransaction
        val collector =
            StateCollector(null, callback, database, pending, readOnly)
        database.useConnection(
            readOnly,
            collector,
        )
    }
}

@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import androidx.room.RoomDatabase as db1
import androidx.sqlite.SQLiteConnection
import kotlin.coroutines.Continuation

/** The block that Room's performBlocking runs on the connection. */
private typealias a80 = (SQLiteConnection) -> Any?

class StateCollectCoroutine(
    continuation: Continuation<Any?>?,
    val callback: a80,
    val source: db1,
    val flag: Boolean,
    val force: Boolean,
) {
    suspend fun invokeSuspend() = run {
        // pending is true only when flag is set and either isOpenInternal or inTransaction() is false.
        val pending = (!source.isOpenInternal || !source.inTransaction()) && flag
        val collector =
            StateCollector(null, callback, source, pending, force)
        source.useConnection(
            force,
            collector,
        )
    }
}

package unnamed

/**
 * A transactional store as the storage helpers see it: [readSet] reads its change set inside an
 * IMMEDIATE transaction, and [ItemPump] replays recorded steps into it.
 */
interface Database {

    /** Whether the calling coroutine already holds an open transaction. */
    suspend fun isInTransaction(): Boolean

    suspend fun <R> withTransaction(type: TransactionType, block: suspend () -> R): R

    suspend fun emitFirst(context: DatabaseProvider, index: Int)

    suspend fun emitSecond(context: DatabaseProvider, index: Int)
}

/**
 * The source a [Database] reads from: the set of changed entries, and calls made on a target.
 */
interface DatabaseProvider {

    suspend fun readChanges(): Set<Any>

    suspend fun call(target: CallTarget, block: (Any?, Any?) -> Any?): Any?
}

/** The object a [DatabaseProvider.call] runs against. */
interface CallTarget

/** How a transaction locks the store: IMMEDIATE takes the write lock when it begins. */
enum class TransactionType {
    IMMEDIATE,
}

/** What [ItemPump] does at one index. */
enum class StepKind {
    FIRST,
    SECOND,
    SKIP,
}

/*
 * Turns a stream of int snapshots into sets of names of fields whose values changed, keeping the
 * last snapshot in a shared reference between emissions.
 */
package unnamed

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

class ChangedFieldsCollector(
    private val previousSnapshot: Ref.ObjectRef<IntArray?>,
    private val collector: FlowCollector<Set<String>>,
    private val fieldNames: Array<String>,
    private val fieldIndexes: IntArray,
) : FlowCollector<IntArray> {

    override suspend fun emit(value: IntArray) {
        collectChanged(value)
    }

    suspend fun collectChanged(snapshot: IntArray) {
        if (previousSnapshot.element == null) {
            collector.emit(fieldNames.toSet())
        } else {
            // Example: indexes [0,2], previous [1,5,7], new [1,9,8]: only the second name is
            // reported.
            val diff = fieldNames.indices.filter {
                val previous = checkNotNull(previousSnapshot.element)
                previous[fieldIndexes[it]] != snapshot[fieldIndexes[it]]
            }
            // No change means nothing is emitted.
            if (diff.isNotEmpty()) collector.emit(diff.map { fieldNames[it] }.toSet())
        }
        previousSnapshot.element = snapshot
    }
}

/*
 * Walks the step kinds in order and calls the emitter's first or second emit with the context and
 * that step's position, doing nothing for SKIP.
 */
package unnamed

class ItemPump(
    private val items: Array<StepKind>,
    private val emitter: Database,
    private val context: DatabaseProvider,
) { suspend operator fun invoke() {
        // Indexes count the skipped entries too, so a step's index always matches its position in
        // the array.
        items.forEachIndexed { index, kind ->
            when (kind) {
                StepKind.FIRST -> emitter.emitFirst(context, index)
                StepKind.SECOND -> emitter.emitSecond(context, index)
                StepKind.SKIP -> Unit
            }
        }
    }
}

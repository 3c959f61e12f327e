/*
 * Packages a provider call with fixed target and block as an argument-free suspend function.
 */
package unnamed

internal class DelegatingCall(
   private val provider: DatabaseProvider,
   private val target: CallTarget,
   private val block: (Any?, Any?) -> Any?
): suspend () -> Any? {
   override suspend fun invoke(): Any? {
       return provider.call(target, block)
   }
}

/*
 * Kotlin function type that takes two untyped arguments and returns an untyped result.
 */
package unnamed;

import kotlin.Function;

public interface BinaryAction extends Function {
    Object invoke(Object obj, Object obj2);
}

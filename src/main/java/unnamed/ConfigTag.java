package unnamed;

import kotlin.Function;

/**
 * Marker subtype of Function that declares no members of its own.
 */
public interface ConfigTag extends Function {
}

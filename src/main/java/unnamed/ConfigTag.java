package unnamed;

/**
 * Marker subtype of ConfigBase that declares no members of its own.
 */
public interface ConfigTag extends ConfigBase {
}

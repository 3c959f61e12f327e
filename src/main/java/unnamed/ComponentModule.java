package unnamed;

/** The module a ComponentBundle groups with its component. */
public interface ComponentModule {
}

package unnamed;

/** The options a ComponentBundle groups with its component. */
public interface ComponentOptions {
}

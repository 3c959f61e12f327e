package unnamed;

/** The component a ComponentBundle groups. */
public interface BaseComponent {
}

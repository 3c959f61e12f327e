/*
 * Holds a component, its module and its options together in three final fields set once by the
 * constructor.
 */
package unnamed;

public final class ComponentBundle {
    public final BaseComponent component;
    public final ComponentModule module;
    public final ComponentOptions options;

    public ComponentBundle(BaseComponent component, ComponentModule module, ComponentOptions options) {
        this.component = component;
        this.module = module;
        this.options = options;
    }
}

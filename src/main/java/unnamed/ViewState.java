/*
 * Mutable holder for width, height, enabled and visible, defaulting to zero and false.
 */
package unnamed;

public final class ViewState {
    public int width;

    public boolean enabled;

    public int height;

    public boolean visible;
}

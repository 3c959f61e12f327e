package unnamed;

/** A source of window insets, as WindowTypePair pairs one with a type mask. */
public interface InsetsSource {
}

package unnamed;

/** Source of shared defaults; SharedDefaults implements it. */
public interface DefaultsSource {
}

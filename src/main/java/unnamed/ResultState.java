package unnamed;

/** The outcome state a ResultListener receives. */
public interface ResultState {
}

package unnamed;

/**
 * Receives one callback per event, carrying its info and details.
 */
public interface EventListener extends BaseListener {
    void onEvent(EventInfo info, EventDetails details);
}

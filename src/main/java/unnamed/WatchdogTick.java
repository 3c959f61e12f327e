package unnamed;

import com.elradex.player.player.WatchdogService;

/**
 * The watchdog service's poll: checks the player once, then posts itself again on the service's
 * main-thread handler, until the service's onDestroy removes it.
 */
public final class WatchdogTick implements Runnable {

    /** Time between two checks. */
    private static final long POLL_MS = 5_000L;

    private final WatchdogService service;

    public WatchdogTick(WatchdogService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        service.checkPlayerState();
        WatchdogService.handlerOf(service).postDelayed(this, POLL_MS);
    }
}

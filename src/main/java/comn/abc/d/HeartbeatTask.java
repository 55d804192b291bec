package comn.abc.d;

/**
 * The repeating heartbeat. In foreground it marks the current activity slot first.
 */
public class HeartbeatTask implements Runnable {
    private final TrackManager mgr;

    public HeartbeatTask(TrackManager mgr) {
        this.mgr = mgr;
    }

    @Override
    public void run() {
        mgr.reportHeartbeat(mgr.foreground);
    }
}

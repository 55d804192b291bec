package comn.abc.d;

/**
 * The delayed batch upload that enqueue schedules.
 */
public class FlushTask implements Runnable {
    private final TrackManager mgr;

    public FlushTask(TrackManager mgr) {
        this.mgr = mgr;
    }

    @Override
    public void run() {
        mgr.flushQueue(false);
    }
}

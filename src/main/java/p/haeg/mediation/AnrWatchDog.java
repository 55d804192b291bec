/*
 * Runs as a background thread that checks whether the main looper keeps processing messages. Each
 * cycle adds the interval to lastTick and, when lastTick was zero, posts resetTick to the main
 * thread. If lastTick is still non-zero after the sleep, the main thread has not run the reset, so
 * a report is built and passed to the listener. reported blocks repeat reports until resetTick
 * clears it. The static start(listener) creates and starts one shared instance.
 */
package p.haeg.mediation;

import android.os.Debug;
import android.os.Handler;
import android.os.Looper;

// Background watchdog that reports main-thread ANR conditions through a pluggable listener.
public class AnrWatchDog extends Thread {

    public interface AnrListener {
        void onAnr(AppNotRespondingException anr);
    }

    public interface InterruptListener {
        void onInterrupted(InterruptedException e);
    }

    public interface TimeoutProvider {
        long getTimeout(long tick);
    }

    /**
     * The default listener rethrows the report on the watchdog thread, which ends run() with that
     * uncaught exception.
     */
    public static final AnrListener THROWING_LISTENER = anr -> {
        throw anr;
    };

    /**
     * Returning 0 means report now; a positive value postpones the report and becomes the next
     * sleep interval.
     */
    public static final TimeoutProvider ZERO_TIMEOUT = tick -> 0;
    public static final InterruptListener NO_OP_LISTENER = e -> {
    };

    /**
     * Set by the first start(listener) call; later calls keep that instance and its listener.
     */
    public static AnrWatchDog instance;
    public final int timeoutMs;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Runs on the main thread, so its running proves the looper is responsive; it also rearms
     * reporting.
     */
    public final Runnable resetTick = () -> {
        lastTick = 0;
        reported = false;
    };
    public AnrListener listener = THROWING_LISTENER;
    public TimeoutProvider timeoutProvider = ZERO_TIMEOUT;
    public InterruptListener interruptListener = NO_OP_LISTENER;
    public String threadName = "AppHarbr_Thread";
    public boolean reportOnce = false;
    public boolean ignoreDebugger = false;
    /**
     * volatile because resetTick writes it on the main thread while run() reads and writes it
     * here; it holds the total milliseconds the current unanswered check has waited.
     */
    public volatile long lastTick = 0;
    public volatile boolean reported = false;

    public static void start(AnrListener listener) {
        if (instance == null) {
            instance = new AnrWatchDog();
            instance.setListener(listener);
            instance.start();
        }
    }

    public AnrWatchDog() {
        this(5000);
    }

    public AnrWatchDog(int timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    public AnrWatchDog setListener(AnrListener listener) {
        this.listener = listener == null ? THROWING_LISTENER : listener;
        return this;
    }

    @Override
    public void run() {
        setName("|ANR-WatchDog|");

        long intervalMs = timeoutMs;
        while (!isInterrupted()) {
            // Only one reset is posted per stall, and lastTick keeps growing while the main thread
            // stays blocked; with 5000 it reads 5000, then 10000, and so on.
            boolean needPost = lastTick == 0;
            lastTick += intervalMs;
            if (needPost) {
                mainHandler.post(resetTick);
            }

            try {
                sleep(intervalMs);
            } catch (InterruptedException e) {
                interruptListener.onInterrupted(e);
                return;
            }

            // Zero means resetTick ran during the sleep; reported means this stall was already
            // handled.
            if (lastTick == 0 || reported) continue;

            // With a debugger attached and ignoreDebugger false, nothing is reported, but reported
            // is still set below.
            if (ignoreDebugger || (!Debug.isDebuggerConnected() && !Debug.waitingForDebugger())) {
                long timeoutCheck = timeoutProvider.getTimeout(lastTick);
                if (timeoutCheck > 0) {
                    // The next sleep uses the provider's value, and reported stays false, so the
                    // same stall is checked again.
                    intervalMs = timeoutCheck;
                    continue;
                }

                // threadName has a non-null default, so fromThreadsMatching is used unless the
                // field is set to null.
                final AppNotRespondingException anr = threadName != null
                        ? AppNotRespondingException.fromThreadsMatching(lastTick, threadName, reportOnce)
                        : AppNotRespondingException.fromMainThread(lastTick);
                listener.onAnr(anr);
                intervalMs = timeoutMs;
            }

            // Reached after a report or when a debugger suppressed it, and blocks further reports
            // until resetTick runs.
            reported = true;
        }
    }
}

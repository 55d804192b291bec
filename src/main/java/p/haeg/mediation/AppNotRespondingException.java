/*
 * Builds an Error that reports an unresponsive application, carrying thread stack traces as a
 * chain of causes. Each ThreadSnapshot holds a thread description and its stack. Its inner
 * ThreadSnapshotTrace is a Throwable whose message is that description and whose frames are the
 * snapshot's, linked to a parent as its cause. fromMainThread builds a one-link chain.
 * fromThreadsMatching builds a longer chain with the main thread outermost. The exception's own
 * stack is emptied, so only the captured frames appear.
 */
package p.haeg.mediation;

import android.os.Looper;

import java.io.Serializable;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class AppNotRespondingException extends Error {

    private static final long serialVersionUID = 1;
    public final long timeoutMillis;

    public AppNotRespondingException(ThreadSnapshot.ThreadSnapshotTrace mainThreadTrace, long timeoutMillis) {
        // The trace chain becomes the cause. For example, 5000 gives the message "Application Not
        // Responding for at least 5000 ms."
        super("Application Not Responding for at least " + timeoutMillis + " ms.", mainThreadTrace);
        this.timeoutMillis = timeoutMillis;
    }

    public static class ThreadSnapshot implements Serializable {
        public final String threadName;
        public final StackTraceElement[] stackTrace;

        public ThreadSnapshot(String threadName, StackTraceElement[] stackTrace) {
            this.threadName = threadName;
            this.stackTrace = stackTrace;
        }

        /**
         * A non-static inner class, so its constructor and fillInStackTrace can read the enclosing
         * snapshot's name and frames.
         */
        public class ThreadSnapshotTrace extends Throwable {

            public ThreadSnapshotTrace(ThreadSnapshotTrace parent) {
                // A null parent ends the chain.
                super(threadName, parent);
            }


            @Override
            public Throwable fillInStackTrace() {
                // The Throwable constructor calls fillInStackTrace, so this installs the captured
                // frames instead of the stack of the thread building the object.
                setStackTrace(stackTrace);
                return this;
            }

        }
    }

    public static String describeThread(Thread t) {
        // For example, "main (state = RUNNABLE)".
        return t.getName() + " (state = " + t.getState() + ")";
    }

    public static AppNotRespondingException fromMainThread(long timeoutMillis) {
        // The main thread's stack is sampled at the moment this method is called.
        Thread mainThread = Looper.getMainLooper().getThread();
        StackTraceElement[] mainThreadStackTrace = mainThread.getStackTrace();
        ThreadSnapshot mainThreadSnapshot = new ThreadSnapshot(describeThread(mainThread), mainThreadStackTrace);
        ThreadSnapshot.ThreadSnapshotTrace resultTrace = mainThreadSnapshot.new ThreadSnapshotTrace(null);

        return new AppNotRespondingException(resultTrace, timeoutMillis);
    }


    public static AppNotRespondingException fromThreadsMatching(long timeoutMillis, String threadNamePrefix, boolean includeThreadsWithoutStackTrace) {
        Thread mainThread = Looper.getMainLooper().getThread();
        // The main thread sorts last, and other threads sort by name in reverse order. For threads
        // "pool-a" and "pool-b", iteration yields pool-b, pool-a, then main.
        SortedMap<Thread, StackTraceElement[]> stackTraces = new TreeMap<>((t1, t2) -> {
            if (t1 == t2) {
                return 0;
            } else if (t1 == mainThread) {
                // t1 should be after t2
                return 1;
            } else if (t2 == mainThread) {
                // t2 should be after t1
                return -1;
            } else {
                String t2Name = t2.getName();
                String t1Name = t1.getName();
                return t2Name.compareTo(t1Name);
            }
        });

        for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            // The main thread is always kept. Other threads must match the prefix, and they also
            // need a non-empty stack unless includeThreadsWithoutStackTrace is true.
            if (entry.getKey() == mainThread
                    || (entry.getKey().getName().startsWith(threadNamePrefix) && (includeThreadsWithoutStackTrace || entry.getValue().length > 0))) {
                stackTraces.put(entry.getKey(), entry.getValue());
            }
        }

        // add main thread
        if (!stackTraces.containsKey(mainThread)) {
            stackTraces.put(mainThread, mainThread.getStackTrace());
        }



        ThreadSnapshot.ThreadSnapshotTrace resultTrace = null;
        // Each snapshot wraps the previous trace as its cause, so the last entry, main, becomes
        // outermost. In the example above the chain reads main, then pool-a, then pool-b.
        for (Map.Entry<Thread, StackTraceElement[]> entry : stackTraces.entrySet()) {
            ThreadSnapshot snapshot = new ThreadSnapshot(describeThread(entry.getKey()), entry.getValue());
            resultTrace = snapshot.new ThreadSnapshotTrace(resultTrace);
        }

        return new AppNotRespondingException(resultTrace, timeoutMillis);
    }

    @Override
    public Throwable fillInStackTrace() {
        // Empties this error's own stack so that reports show only the captured threads' frames.
        setStackTrace(new StackTraceElement[0]);
        return this;
    }
}

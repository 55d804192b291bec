/*
 * Sends SDK log messages to Android logcat through a dedicated java.util.logging logger named
 * com.appharbr.sdk. The static block configures that logger and attaches a single LogHandler. The
 * handler maps each record's level to a logcat priority and prints the message, followed by the
 * stack trace of any attached throwable. logConfig and logSevere feed CONFIG and SEVERE records
 * into the logger.
 */
package p.haeg.mediation;

import android.util.Log;

import java.util.WeakHashMap;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Centralized logger for the SDK that routes all log output via java.util.logging.
 */
public final class SdkLogger {

    public static final Logger logger = Logger.getLogger("com.appharbr.sdk");
    public static final LogHandler logHandler = new LogHandler();

    static {
        logger.setUseParentHandlers(false); // Disable JUL ConsoleHandler, prevent double logs
        // The logger lets every record through, so filtering happens at the handler.
        logger.setLevel(Level.ALL);
        // At handler level FINE, isLoggable drops FINER and FINEST records.
        logHandler.setLevel(Level.FINE);
        LogManager.getLogManager().addLogger(logger);
        // Keeps a single copy of the handler if the logger already has one.
        addHandlerIfMissing(logger, logHandler);
    }

    public static void addHandlerIfMissing(final Logger logger, final Handler handler) {
        for (final Handler existingHandler : logger.getHandlers()) {
            // LogHandler does not override equals, so this match is by identity.
            if (existingHandler.equals(handler)) {
                return;
            }
        }
        logger.addHandler(handler);
    }

    public static void logConfig(final String message) {
        logConfig(message, null);
    }

    public static void logConfig(final String message, final Throwable throwable) {
        // CONFIG maps to logcat DEBUG; for example, logConfig("x") prints at DEBUG.
        logger.log(Level.CONFIG, message, throwable);
    }

    public static void logSevere(final String message) {
        logSevere(message, null);
    }

    public static void logSevere(final String message, final Throwable throwable) {
        // SEVERE maps to logcat ERROR.
        logger.log(Level.SEVERE, message, throwable);
    }

    // Intentionally a no-op
    public static void logException(final Exception exception) {
    }

    // Intentionally a no-op
    public static void logThrowable(final Throwable throwable) {
    }

    public static final class LogHandler extends Handler {

        /**
         * Maps JUL levels to logcat priorities. Any level missing from the map falls back to
         * VERBOSE in publish.
         */
        public static final WeakHashMap<Level, Integer> levelToPriority = new WeakHashMap<>(7);

        static {
            levelToPriority.put(Level.FINEST, android.util.Log.VERBOSE);
            levelToPriority.put(Level.FINER, android.util.Log.VERBOSE);
            levelToPriority.put(Level.FINE, android.util.Log.VERBOSE);
            levelToPriority.put(Level.CONFIG, android.util.Log.DEBUG);
            levelToPriority.put(Level.INFO, android.util.Log.INFO);
            levelToPriority.put(Level.WARNING, android.util.Log.WARN);
            levelToPriority.put(Level.SEVERE, android.util.Log.ERROR);
        }

        @Override
        public void publish(final LogRecord logRecord) {
            if (isLoggable(logRecord)) {
                // Example: Level.ALL is not in the map, so its records print at VERBOSE.
                final int priority = (levelToPriority.containsKey(logRecord.getLevel())) ? levelToPriority.get(logRecord.getLevel()) : android.util.Log.VERBOSE;
                // Uses the raw message text; record parameters are not substituted.
                String message = logRecord.getMessage() + '\n';
                final Throwable throwable = logRecord.getThrown();
                if (null != throwable) {
                    message += Log.getStackTraceString(throwable);
                }
                // Every SDK message goes out under this one fixed tag.
                android.util.Log.println(priority, "[ExampleAdSdk]", message);
            }
        }

        /**
         * Nothing is buffered, because println writes immediately.
         */
        @Override
        public void flush() { }

        @Override
        public void close() { }
    }
}

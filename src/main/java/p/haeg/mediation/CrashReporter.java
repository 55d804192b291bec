/*
 * Deduplicates crash stack traces and reports them through LocalStorage and ImpressionReporter.
 * reportException, and handleCrash for traces with an SDK frame, decide through shouldSaveCrash
 * whether a trace is stored under a key. saveCrashReport later reads the stored trace for that key
 * and sends up to 5000 characters of it. handleCrash stores traces without an SDK frame under
 * "saved_a_crash" instead, and reportSavedCrashes sends both stored keys.
 */
package p.haeg.mediation;

import com.appharbr.sdk.engine.AppHarbr;

import java.io.IOException;

public enum CrashReporter {
    /**
     * Single-instance enum, used as a singleton.
     */
    INSTANCE;

    public static final CrashReporter[] ALL = createValues();

    public static CrashReporter[] createValues() {
        return new CrashReporter[] {INSTANCE};
    }

    public void reportException(Exception e, String sdkMeta, final ErrorType errorType, String adapterMeta, AdPayload adPayload) {
        if (shouldSaveCrash(e, sdkMeta)) {
            saveCrashReport(sdkMeta, errorType, adapterMeta, adPayload);
        }
    }

    public final void saveCrashReport(String sdkMeta, ErrorType errorType, String adapterMeta, AdPayload adPayload) {
        // Nothing is sent without an application context.
        if (AppHarbr.getContext() == null) return;

        String crash = LocalStorage.getInstance().getString(sdkMeta, null);
        String returningKey = "";

        // For SDK_CRASH and APP_CRASH a missing stored trace ends the call; other error types are
        // sent even when nothing is stored.
        if (crash == null && (errorType == ErrorType.SDK_CRASH || errorType == ErrorType.APP_CRASH)) {
            return;
        }

        if (adPayload == null) {
            // A missing payload is replaced so setData always has a target.
            adPayload = new AdPayload("", null);
        }
        adPayload.setData(AppUtils.safeSubstring(crash, 0, 5000));
        ImpressionReporter.sendRequest(sdkMeta, errorType, adapterMeta, returningKey, adPayload);
    }

    public void reportThrowable(Throwable e, String sdkMeta, final ErrorType errorType, String adapterMeta, AdPayload adPayload) {
        // Wrapping adds one cause level around the throwable before the shared path.
        reportException(new Exception(e), sdkMeta, errorType, adapterMeta, adPayload);
    }


    public void reportSavedCrashes(AdPayload adPayload) {
        saveCrashReport("saved_exception_crash", ErrorType.SDK_CRASH, "crash", adPayload);
        saveCrashReport("saved_a_crash", ErrorType.APP_CRASH, "app_crash", adPayload);
    }

    /**
     * Looks two cause levels down. If either level is missing, the result is true. Otherwise the
     * result is true only when some frame's class name starts with "p.haeg.mediation" or "com.appharbr".
     */
    public final boolean isFromSdk(Exception e) {
        Throwable wrappedException = e.getCause();
        if (wrappedException != null) {
            Throwable actualException = wrappedException.getCause();
            if (actualException != null) {
                StackTraceElement[] stackTrace = actualException.getStackTrace();
                for (StackTraceElement element : stackTrace) {
                    String className = element.getClassName();
                    if (className.startsWith("p.haeg.mediation") || className.startsWith("com.appharbr")) {
                        return true;
                    }
                }
                return false;
            }
        }
        return true;
    }

    public final boolean shouldSaveCrash(Exception e, String sdkMeta) {
        if (isIoException(e)) {
            return false;
        }
        String stackTrace = AppUtils.stackTraceToString(e);
        // A repeat of a recent trace stops here, so nothing is stored or sent.
        if (!isNewCrash(sdkMeta, stackTrace)) {
           return false;
        }
        // putStringCommit stores the trace under the key that saveCrashReport later reads.
        LocalStorage.getInstance().putStringCommit(sdkMeta, stackTrace);
        return true;
    }

    public final boolean isNewCrash(String sdkMeta, String stackTrace) {
        String lastStackTrace = LocalStorage.getInstance().getString(sdkMeta + "_last", null);
        if (lastStackTrace != null && stackTrace.contains(lastStackTrace)) {
            long lastCrashTime = LocalStorage.getInstance().getLong(sdkMeta + "_last_time", 0L);
            // 24 * 3600 * 1000 is 86,400,000 ms, one day, which fits in an int; a matching trace
            // counts as new only after a full day has passed.
            return (System.currentTimeMillis() - lastCrashTime) > 24 * 3600 * 1000;
        }
        return true;
    }

    public final boolean isIoException(Exception e) {
        return e instanceof IOException;
    }

    public boolean handleCrash(Exception e) {
        if (!isFromSdk(e)) {
            // Traces with no SDK frame are only stored for reportSavedCrashes and are not reported
            // as handled.
            LocalStorage.getInstance().putString("saved_a_crash", AppUtils.stackTraceToString(e));
            return false;
        }
        else {
            if (shouldSaveCrash(e, "saved_exception_crash")) {
                return true;
            }
        }
        return false;
    }
}

/*
 * Sends ad-related network requests through the shared TaskExecutor. Loaders that can't be sent
 * yet, or that fail in a way that allows retry, are parked in a static pendingRequests map guarded
 * by lock. execute and executeSync first call enqueueIfNotReady. If the loader isn't parked,
 * buildExecutable pairs an HttpRequestTask with a callback that reports to the request's listener,
 * and either releases resources or re-adds the loader. checkTask copies the map and resends
 * eligible loaders through executeRequest. The constructor schedules it with a one-minute period,
 * and it runs once more after provider install or flushRequests. On API 21 and below, initialized
 * stays false until the security provider install succeeds.
 */
package p.haeg.mediation;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Pair;

import com.appharbr.sdk.engine.AppHarbr;
import com.google.android.gms.security.ProviderInstaller;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.SSLContext;

public class RequestManager {
    /**
     * volatile is required for the double-checked locking in getInstance, so other threads never
     * see a partly constructed instance.
     */
    public static volatile RequestManager instance;
    public static final Object lock = new Object();
    /**
     * Keyed by each loader's request id and shared by all callers; every read and write in this
     * class happens inside synchronized (lock).
     */
    public static final Map<UUID, AdLoader<?>> pendingRequests = new HashMap<>();
    /**
     * While false, enqueueIfNotReady parks every loader instead of sending it.
     */
    public final AtomicBoolean initialized = new AtomicBoolean(false);

    public static RequestManager getInstance() {
        if (instance == null) {
            synchronized (RequestManager.class) {
                if (instance == null) {
                    instance = new RequestManager();
                }
            }
        }
        return instance;
    }

    public RequestManager() {
        // Devices at API 21 or lower first get a TLS 1.2 capable provider installed; requests wait
        // until the listener sets initialized.
        if (Build.VERSION.SDK_INT <= 21) {
            installTls(AppHarbr.getContext());
        } else {
            initialized.set(true);
        }

        schedulePeriodicCheck();
    }


    // Resends pending requests with staggered delays
    public final SafeTask checkTask = new SafeTask(() -> {
        // Iterating a copy lets resend callbacks add or remove entries without disturbing this
        // loop, and the lock isn't held while sends are scheduled.
        Map<UUID, AdLoader<?>> snapshot = new HashMap<>();
        synchronized (lock) {
            if (pendingRequests.isEmpty()) {
                return;
            } else snapshot.putAll(pendingRequests);
        }

        int delayMs = 0;

        // Nothing is resent unless the process named in AppConfig is running.
        if (!AppUtils.isProcessRunning(AppHarbr.getContext(), AppConfig.INSTANCE.getProcessName())) {
            return;
        }

        for (Map.Entry<UUID, AdLoader<?>> entry : snapshot.entrySet()) {
            // Only loaders with retries left for which isBlocked is true are resent. The first
            // goes after 500 ms and each next one 250 ms later, giving 500, 750, 1000 ms and so
            // on.
            if (entry.getValue().canRetry() && isBlocked(entry.getValue())) {
                executeRequest(entry.getValue(), delayMs + 500L, TimeUnit.MILLISECONDS, false);
                delayMs += 250;
            }
        }
    });

    /**
     * A null or unknown id is a no-op; a known loader has its resources released before its entry
     * is dropped.
     */
    public final void removeRequest(UUID uuid) {
        if (uuid == null) {
            return;
        }
        synchronized (lock) {
            if (pendingRequests.containsKey(uuid)) {
                pendingRequests.get(uuid).releaseResources();
                pendingRequests.remove(uuid);
            }
        }
    }

    public final <T> void addRequest(AdLoader<T> adLoader) {
        synchronized (lock) {
            // Only loaders whose isFirstAttempt is true are stored, and a second put with the same
            // request id replaces the earlier entry.
            if (adLoader.isFirstAttempt()) {
                pendingRequests.put(adLoader.getRequestId(), adLoader);
            }
        }
    }

    public final void installTls(Context context) {
        try {
            SSLContext.getInstance("TLSv1.2");
        } catch (NoSuchAlgorithmException e) {
        }
        // The install runs asynchronously. On success, initialized is set and checkTask is
        // scheduled after 1 ms to send loaders parked meanwhile. On failure, initialized stays
        // false and loaders keep being parked.
        ProviderInstaller.installIfNeededAsync(context.getApplicationContext(), new ProviderInstaller.ProviderInstallListener() {
            @Override
            public void onProviderInstalled() {
                initialized.set(true);
                TaskExecutor.getInstance().getExecutor().scheduleRepeating(
                        checkTask,
                        null,
                        1L,
                        TimeUnit.MILLISECONDS,
                        false,
                        ExecutionThread.BACKGROUND
                );
            }

            @Override
            public void onProviderInstallFailed(int i, Intent intent) {
            }
        });
    }

    /**
     * Resend path used by checkTask. When continuous is false, the listener is cleared and loader
     * resources are released once the outcome is handled.
     */
    public <T> void executeRequest(AdLoader<T> adLoader, long delay, TimeUnit timeUnit, boolean continuous) {
        NetworkRequest<T> request = adLoader.createRequest();
        TaskExecutor.getInstance().getExecutor().scheduleRepeating(
                new HttpRequestTask<>(request, adLoader.getResponseClass()),
                networkResponse -> {
                    // A missing response counts as an attempt, and the pending entry is dropped
                    // once no retries remain. The listener gets failure code 10000.
                    if (networkResponse == null) {
                        adLoader.incrementAttempts();
                        if (!adLoader.canRetry()) {
                            removeRequest(adLoader.getRequestId());
                        }
                        request.getListener().onFailure(request.getEndpoint(), 10000, "From some reason no Http Response");
                        if (!continuous) {
                            request.clearListener();
                            adLoader.releaseResources();
                        }
                    } else if (networkResponse.isSuccess()) {
                        // The pending entry is removed before the listener hears of success, so
                        // checkTask won't resend it.
                        removeRequest(adLoader.getRequestId());
                        request.getListener().onSuccess(networkResponse.getBody(), request.getEndpoint(), networkResponse.getData());
                        if (!continuous) {
                            request.clearListener();
                            adLoader.releaseResources();
                        }
                    } else {
                        request.getListener().onFailure(request.getEndpoint(), networkResponse.getStatusCode(), networkResponse.getBody());
                        // A retry error or exhausted retries end the request and drop its entry;
                        // otherwise the attempt is counted and the loader goes back through
                        // addRequest.
                        if (networkResponse.isRetryError() || !adLoader.canRetry()) {
                            if (!continuous) {
                                request.clearListener();
                                adLoader.releaseResources();
                            }
                            removeRequest(adLoader.getRequestId());
                        } else {
                            adLoader.incrementAttempts();
                            addRequest(adLoader);
                        }
                    }
                },
                delay, timeUnit, continuous, ExecutionThread.BACKGROUND
        );
    }

    /**
     * Unlike executeRequest, this callback never removes pending entries, and it always releases
     * after success or a final failure. A missing response or a retryable failure counts an
     * attempt and passes the loader to addRequest.
     */
    public final <T> Pair<HttpRequestTask<T>, AsyncValueCallback<NetworkResponse<T>>> buildExecutable(
            AdLoader<T> adLoader
    ) {
        NetworkRequest<T> request = adLoader.createRequest();
        return new Pair<>(
                new HttpRequestTask<>(
                        request,
                        adLoader.getResponseClass()
                ),
                networkResponse -> {
                    if (networkResponse == null) {
                        adLoader.incrementAttempts();
                        addRequest(adLoader);
                        request.getListener().onFailure(request.getEndpoint(), 10000, "From some reason no Http Response");
                    } else if (networkResponse.isSuccess()) {
                        request.getListener().onSuccess(networkResponse.getBody(), request.getEndpoint(), networkResponse.getData());
                        request.clearListener();
                        adLoader.releaseResources();
                    } else {
                        request.getListener().onFailure(request.getEndpoint(), networkResponse.getStatusCode(), networkResponse.getBody());
                        if (networkResponse.isRetryError() || !adLoader.canRetry()) {
                            request.clearListener();
                            adLoader.releaseResources();
                        } else {
                            adLoader.incrementAttempts();
                            addRequest(adLoader);
                        }
                    }

                }
        );
    }

    /**
     * Scheduled as continuous with a one-minute period, so parked loaders are revisited without
     * outside calls.
     */
    public final void schedulePeriodicCheck() {
        TaskExecutor.getInstance().getExecutor().scheduleRepeating(
                checkTask,
                (status) -> {
                },
                1L,
                TimeUnit.MINUTES,
                true,
                ExecutionThread.BACKGROUND
        );
    }

    public <T> void execute(AdLoader<T> adLoader) {
        // A parked loader isn't sent now; checkTask picks it up later.
        if (enqueueIfNotReady(adLoader)) return;

        try {
            Pair<HttpRequestTask<T>, AsyncValueCallback<NetworkResponse<T>>> executable = buildExecutable(adLoader);
            TaskExecutor.getInstance().getExecutor().executeInBackground(
                    executable.first, executable.second, ExecutionThread.BACKGROUND
            );
        } catch (Exception e) {
            // Failures while building or submitting are logged and reported rather than thrown,
            // whereas executeSync lets them reach its caller.
            SdkLogger.logException(e);
            CrashReporter.INSTANCE.reportException(e, "saved_exception", ErrorType.SDK_EXCEPTION, "exception", null);
        }
    }

    public void flushRequests() {
        synchronized (lock) {
            for (Map.Entry<UUID, AdLoader<?>> entry : pendingRequests.entrySet()) {
                // Each pending loader's owner is notified while the lock is held, and then
                // checkTask runs once with no delay.
                entry.getValue().notifyOwner();
            }
        }

        TaskExecutor.getInstance().getExecutor().scheduleRepeating(
                checkTask,
                (future) -> {
                },
                0L,
                TimeUnit.MILLISECONDS,
                false,
                ExecutionThread.BACKGROUND
        );
    }

    public <T> void executeSync(AdLoader<T> adLoader) throws Exception {
        if (enqueueIfNotReady(adLoader)) return;

        Pair<HttpRequestTask<T>, AsyncValueCallback<NetworkResponse<T>>> executable = buildExecutable(adLoader);
        // Runs the task and its callback through ThreadDispatcher.callSync, so exceptions
        // propagate to the caller.
        ThreadDispatcher.callSync(executable.first, executable.second);
    }

    /**
     * Returns true when the loader was parked, which happens before initialization or when
     * isBlocked is false. Only an initialized manager with isBlocked true lets the caller send
     * immediately.
     */
    public final <T> boolean enqueueIfNotReady(AdLoader<T> adLoader) {
        if (!initialized.get()) {
            addRequest(adLoader);
            return true;
        } else if (!isBlocked(adLoader)) {
            addRequest(adLoader);
            return true;
        }
        return false;
    }

    public final <T> boolean isBlocked(AdLoader<T> loader) {
        // Any loader counts as blocked while the SDK is initializing; otherwise the result is
        // whatever loader.isReady() returns.
        if (SdkManager.INSTANCE.getInitializing().get()) {
            return true;
        } else {
            return loader.isReady();
        }
    }
}

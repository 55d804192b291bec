/*
 * Wraps an AdQualityListener so that a verdict which does not arrive within timeoutMs is reported
 * as not verified with reason TIMEOUT, and sends each verdict to either the load-time listener or
 * the display-time listener. startTimeout schedules one pending task per data object in
 * timeoutTasks. Every verdict callback and markDisplayed cancels that object's task first, so a
 * verdict that lands before the deadline suppresses the timeout report. The isDisplayed flag is
 * set by markDisplayed and reset by startTimeout and after incident and verified verdicts; it
 * decides which listener receives a verdict. clearListeners cancels all pending tasks and drops
 * both listeners.
 */
package p.haeg.mediation;

import com.appharbr.sdk.adapter.AdQualityListener;
import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class AdQualityTimeoutListener implements AdQualityListener {

    /**
     * Delay before a timeout report; a null constructor argument falls back to
     * SdkConstants.DEFAULT_AD_QUALITY_TIMEOUT_MS.
     */
    public final long timeoutMs;
    public AdQualityListener listener;
    public AdQualityListener displayListener;
    /**
     * Holds at most one pending task per data object, because startTimeout cancels and removes the
     * previous entry before putting a new one.
     */
    public final Map<Object, ScheduledFuture<?>> timeoutTasks;
    /**
     * Set to the start time by startTimeout and reset to null by each incident and verdict
     * callback, including the timeout's own onAdNotVerified, so non-null means a check is still
     * waiting for its verdict.
     */
    public Long lastTimestamp = null;

    /**
     * Once true, verdicts go to displayListener instead of listener until an incident or verified
     * verdict resets it.
     */
    public AtomicBoolean isDisplayed = new AtomicBoolean(false);

    public AdQualityTimeoutListener(AdQualityListener listener, Long timeoutMs) {
        this.listener = listener;
        this.timeoutMs = timeoutMs != null ? timeoutMs : SdkConstants.DEFAULT_AD_QUALITY_TIMEOUT_MS;
        this.timeoutTasks = new HashMap<>();
    }

    public final void cancelAllTimeouts() {
        for (Map.Entry<Object, ScheduledFuture<?>> entry : timeoutTasks.entrySet()) {
            // cancel(true) may interrupt a timeout task that is already running, whereas
            // cancelTimeout lets a running task finish.
            entry.getValue().cancel(true);
        }
        timeoutTasks.clear();
    }
    public final void cancelTimeout(Object dataObject) {
        if (dataObject != null &&
                timeoutTasks.containsKey(dataObject) &&
                timeoutTasks.get(dataObject) != null) {
            // With cancel(false), a task that has already started still reports; the entry is
            // removed either way, so the key can be scheduled again.
            timeoutTasks.get(dataObject).cancel(false);
            timeoutTasks.remove(dataObject);
        }
    }
    /**
     * Called when the ad is shown: it stores the display-time listener and stops that object's
     * timer, so no TIMEOUT report follows display.
     */
    public void markDisplayed(Object dataObject, AdQualityListener listener){
        this.displayListener = listener;
        isDisplayed.set(true);
        cancelTimeout(dataObject);
    }
    public void clearListeners(){
        cancelAllTimeouts();
        if (listener != null) {
            listener = null;
        }
        if (displayListener != null) {
            displayListener = null;
        }
    }
    // Reports the ad as not verified if no verdict arrives within the timeout
    public void startTimeout(Object dataObject, AdFormat adFormat, int handlerId, String adNetwork) {
        // Replaces any earlier timer for the same object, so a restart never leaves two reports
        // pending for it.
        cancelTimeout(dataObject);
        lastTimestamp = System.currentTimeMillis();
        isDisplayed.set(false);
        // When the timer fires it calls this class's own onAdNotVerified, which removes the entry
        // and forwards TIMEOUT, with the firing time, to listener only, never to displayListener.
        timeoutTasks.put(dataObject, TaskExecutor.getInstance().scheduleWithFuture(new SafeTask(() ->
                        onAdNotVerified(dataObject, adFormat, DirectMediationAdNotVerifyReason.TIMEOUT, handlerId, adNetwork, System.currentTimeMillis())),
                timeoutMs,
                TimeUnit.MILLISECONDS)
        );
    }

    @Override
    public void onAdIncident(Object dataObject, com.appharbr.sdk.engine.adformat.AdFormat adFormat, String description, int i, String s, String s1, AdBlockReason[] adBlockReasons, AdBlockReason[] adBlockReasons1, long l) {
        cancelTimeout(dataObject);
        lastTimestamp = null;
        // After display, an incident goes to displayListener as onAdIncidentOnDisplay; if
        // displayListener is null, the incident is dropped rather than sent to listener.
        if (isDisplayed.get()) {
            if (displayListener != null){
                displayListener.onAdIncidentOnDisplay(dataObject,adFormat,description,i,s,s1,adBlockReasons,adBlockReasons1,l);
            }
        } else if (listener != null){
            listener.onAdIncident(dataObject,adFormat,description,i,s,s1,adBlockReasons,adBlockReasons1,l);
        }
        // Resets the flag so the next verdict after this one routes to listener again.
        isDisplayed.set(false);
    }

    @Override
    public void onAdIncidentOnDisplay(Object o, com.appharbr.sdk.engine.adformat.AdFormat adFormat, String s, int i, String s1, String s2, AdBlockReason[] adBlockReasons, AdBlockReason[] adBlockReasons1, long l) {
        cancelTimeout(o);
        isDisplayed.set(false);
        lastTimestamp = null;
        // Display incidents reach both listeners when they are set, unlike onAdIncident and
        // onAdVerified, which pick one.
        if (listener != null){
            listener.onAdIncidentOnDisplay(o,adFormat,s,i,s1,s2,adBlockReasons,adBlockReasons1,l);
        }
        if (displayListener != null){
            displayListener.onAdIncidentOnDisplay(o,adFormat,s,i,s1,s2,adBlockReasons,adBlockReasons1,l);
        }
    }

    @Override
    public void onAdNotVerified(Object dataObject, com.appharbr.sdk.engine.adformat.AdFormat adFormat, DirectMediationAdNotVerifyReason reason, int i, String s, long l) {
        cancelTimeout(dataObject);
        lastTimestamp = null;
        if (listener != null){
            listener.onAdNotVerified(dataObject,adFormat,reason,i,s,l);
        }
    }

    @Override
    public void onAdVerified(Object dataObject, com.appharbr.sdk.engine.adformat.AdFormat adFormat, int i, String s, long l) {
        cancelTimeout(dataObject);
        lastTimestamp = null;
        if (isDisplayed.get()) {
            if (displayListener != null) {
                displayListener.onAdVerified(dataObject,adFormat,i,s,l);
            }
        } else if (listener != null){
            listener.onAdVerified(dataObject,adFormat,i,s,l);
        }
        isDisplayed.set(false);
    }

}

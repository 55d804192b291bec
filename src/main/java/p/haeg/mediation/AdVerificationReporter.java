/*
 * Reports the outcome of checking one ad: verified, not verified, or flagged with incidents and
 * warnings. Each outcome goes first, synchronously, to an optional AdQualityTimeoutListener, and
 * then, subject to two shared flags, to the app's AHListener on the main thread through
 * AppUtils.postToMain. blockedFlag is set once an incident is reported and then suppresses later
 * analysis callbacks, and analysisDisabledFlag does the same once disableAnalysis runs. The
 * constructor, reset and clearState all replace both flags with fresh false values.
 */
package p.haeg.mediation;

import android.text.TextUtils;

import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.diagnostic.AHAdAnalyzedResult;
import com.appharbr.sdk.engine.listeners.AHAnalyze;
import com.appharbr.sdk.engine.listeners.AHIncident;
import com.appharbr.sdk.engine.listeners.AHListener;

import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class AdVerificationReporter {

    /**
     * resetFlags replaces these objects instead of setting them, so anyone still holding the old
     * AtomicBoolean does not see the reset.
     */
    public AtomicBoolean blockedFlag;
    public AtomicBoolean analysisDisabledFlag;

    public AdVerificationReporter() {
        resetFlags();
    }

    public final AHAdAnalyzedResult toAnalyzedResult(DirectMediationAdNotVerifyReason reason) {
        // TIMEOUT and AD_VALIDATED_ON_DISPLAY map to WILL_ANALYZE_ON_DISPLAY, every other reason
        // maps to the unsupported-network result, and a null reason throws.
        switch (reason) {
            case TIMEOUT:
            case AD_VALIDATED_ON_DISPLAY:
                return AHAdAnalyzedResult.WILL_ANALYZE_ON_DISPLAY;
            default:
                return AHAdAnalyzedResult.NOT_ANALYZED_UNSUPPORTED_AD_NETWORK_OR_VERSION_MISMATCH;
        }
    }

    public void disableAnalysis() {
        analysisDisabledFlag.set(true);
    }

    public void reportAdNotVerified(Object ad, AdFormat format, AdSdk sdk, String placement, DirectMediationAdNotVerifyReason reason,
                                       AdQualityTimeoutListener adQualityTimeoutListener, AHListener listener) {
        if (adQualityTimeoutListener != null) {
            adQualityTimeoutListener.onAdNotVerified(ad, format, reason, sdk.getId(), sdk.getName(), System.currentTimeMillis());
        }
        // The timeout listener has already been told by this point. The analysis callback is then
        // skipped for BANNER and NATIVE, after any incident, after disableAnalysis, and for
        // listeners that do not implement AHAnalyze.
        if (analysisDisabledFlag.get() || blockedFlag.get() || format == AdFormat.BANNER || format == AdFormat.NATIVE || !(listener instanceof AHAnalyze))
            return;
        AppUtils.postToMain(() -> ((AHAnalyze) listener).onAdAnalyzed(ad, sdk, format, placement, toAnalyzedResult(reason)));
    }

    public void reportAdIncident(Object ad, AdFormat format, AdSdk sdk, String creative, String placementName,
                                    AHListener listener, AdQualityTimeoutListener adQualityTimeoutListener,
                                    Set<AdBlockReason> incidents, Set<AdBlockReason> warnings) {

        // Nothing is reported when both sets are empty. Warnings alone leave blockedFlag unset, so
        // they do not suppress later analysis callbacks.
        if (incidents.isEmpty() && warnings.isEmpty()) return;
        if (!incidents.isEmpty()) {
            blockedFlag.set(true);
        }

        // When a timeout listener is present it receives the incident in place of the AHListener,
        // which is then not called at all. A null or empty creative reaches it as an empty string.
        if (adQualityTimeoutListener != null) {
            adQualityTimeoutListener.onAdIncident(ad, format, placementName, sdk.getId(), sdk.getName(), !TextUtils.isEmpty(creative) ? creative : "", incidents.toArray(new AdBlockReason[incidents.size()]), warnings.toArray(new AdBlockReason[warnings.size()]), System.currentTimeMillis());
            return;
        } else if (listener == null) {
            return;
        }

        AppUtils.postToMain(() -> {
            // onAdBlocked fires only when there are incidents, while AHIncident listeners get both
            // arrays even when incidents is empty. The sets are read when the posted task runs,
            // not when it is posted.
            if (!incidents.isEmpty()) {
                listener.onAdBlocked(ad, placementName, format, incidents.toArray(new AdBlockReason[incidents.size()]));
            }
            if (listener instanceof AHIncident) {
                ((AHIncident) listener).onAdIncident(ad, placementName, sdk, creative, format, incidents.toArray(new AdBlockReason[incidents.size()]), warnings.toArray(new AdBlockReason[warnings.size()]));
            }
        });
    }

    public void reportAdVerified(Object ad, AdFormat format, AdSdk sdk, String placement, AdQualityTimeoutListener adQualityTimeoutListener, AHListener listener) {
        if (adQualityTimeoutListener != null) {
            adQualityTimeoutListener.onAdVerified(ad, format, sdk.getId(), sdk.getName(), System.currentTimeMillis());
        }
        // Uses the same gate as reportAdNotVerified, and passing it always reports
        // ANALYZED_SUCCESSFULLY_ON_AD_LOAD.
        if (analysisDisabledFlag.get() || blockedFlag.get() || format == AdFormat.BANNER || format == AdFormat.NATIVE || !(listener instanceof AHAnalyze))
            return;
        AppUtils.postToMain(() -> ((AHAnalyze) listener).onAdAnalyzed(ad, sdk, format, placement, AHAdAnalyzedResult.ANALYZED_SUCCESSFULLY_ON_AD_LOAD));
    }

    public void reset() {
        resetFlags();
    }

    public void clearState() {
        resetFlags();
    }

    public final void resetFlags() {
        blockedFlag = new AtomicBoolean(false);
        analysisDisabledFlag = new AtomicBoolean(false);
    }
}

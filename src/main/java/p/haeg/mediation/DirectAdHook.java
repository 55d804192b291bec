/*
 * Declares what an ad hook offers: its payload, ad unit id and results, plus load, refresh, show
 * and release calls.
 */
package p.haeg.mediation;

import com.appharbr.sdk.engine.AdResult;

public interface DirectAdHook {
    Object getAdPayload();

    String getAdUnitId();

    AdResult getLastResult();

    void loadAd();

    void refreshAd();

    void releaseResources();

    void setAdObject(Object results);

    void showAd();

    AdResult getAdResult();
}

/*
 * Declares the contract each ad wrapper meets: resolving values from an ad object or its JSON,
 * reporting SDK, unit id, placement, container, template and size, and reacting to load, reset,
 * destroy and release events.
 */
package p.haeg.mediation;

import android.app.Activity;
import android.view.ViewGroup;

import com.appharbr.sdk.engine.AdSdk;

public interface AdWrapper {

    String resolveValue(Object o);

    AdHolder getAdCallback();

    void onActivityAttached(Activity activity);

    boolean isAvailableFor(AdPayload adPayload);

    void onReset();

    String resolveJsonValue();

    AdSdk getAdSdk();

    boolean isLoaded();

    String getNetworkName();

    AdType getAdType();

    String getAdUnitId();

    String getPlacement();

    ViewGroup getContainer();

    String getTemplate();

    void onDestroy();

    AdSizes getAdFormatConfig();

    AdSdk getConfiguredAdSdk();

    void onAdLoaded(Object adObject);

    void releaseResources();

}

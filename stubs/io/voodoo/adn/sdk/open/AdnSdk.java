// Stand-in for the Adn SDK's entry class.
package io.voodoo.adn.sdk.open;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Callbacks come on the main thread. A bid token names the placement kind it was issued for; the SDK accepts as a
 * bid only a token it issued for the ad's kind.
 */
public class AdnSdk {
    private static final String TAG = "AdnSdk";

    private static AdnInitializationStatus status = AdnInitializationStatus.NOT_INITIALIZED;
    private static Boolean ageRestrictedUser;
    private static Boolean userConsent;
    private static final Map<String, AdnAdPlacement> ISSUED_TOKENS = new HashMap<>();

    static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static String getVersion() {
        return "2.6.6";
    }

    public static synchronized void setIsAgeRestrictedUser(boolean isAgeRestrictedUser) {
        ageRestrictedUser = isAgeRestrictedUser;
    }

    public static synchronized void setHasUserConsent(boolean hasUserConsent) {
        userConsent = hasUserConsent;
    }

    public static synchronized void initialize(Context context, AdnMediationType mediationType, AdnInitializationCallback callback) {
        status = context != null ? AdnInitializationStatus.INITIALIZED_SUCCESS : AdnInitializationStatus.INITIALIZED_FAILURE;
        Log.i(TAG, "initialize for " + mediationType + ": " + status + " (age restricted " + ageRestrictedUser + ", consent " + userConsent + ")");
        final AdnInitializationStatus result = status;
        MAIN.post(() -> callback.onCompletion(result));
    }

    static synchronized boolean isInitialized() {
        return status == AdnInitializationStatus.INITIALIZED_SUCCESS;
    }

    public static synchronized void getBidToken(AdnAdPlacement placement, AdnBidTokenCallback callback) {
        final String token = placement.name().toLowerCase() + "-" + UUID.randomUUID();
        ISSUED_TOKENS.put(token, placement);
        MAIN.post(() -> callback.onComplete(token));
    }

    static synchronized AdnAdPlacement placementOfToken(String token) {
        return ISSUED_TOKENS.get(token);
    }

    public static AdnFullscreenAd getInterstitialAdInstance(Activity activity, AdnFullscreenAdListener listener) {
        return new AdnFullscreenAd(AdnAdPlacement.INTERSTITIAL, activity, listener);
    }

    public static AdnFullscreenAd getRewardedAdInstance(Activity activity, AdnFullscreenAdListener listener) {
        return new AdnFullscreenAd(AdnAdPlacement.REWARDED, activity, listener);
    }
}

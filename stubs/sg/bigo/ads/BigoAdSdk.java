// Stand-in for the Bigo Ads SDK's entry class.
package sg.bigo.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import sg.bigo.ads.api.AdConfig;
import sg.bigo.ads.api.AdError;

/**
 * The SDK serves the slots of the one app it was initialized for: slot ids of the form "APPID-...".
 */
public class BigoAdSdk {
    private static final String TAG = "BigoAdSdk";

    public interface InitListener {
        void onInitialized();
    }

    private static Context applicationContext;
    private static String appId;
    private static final Map<String, String> EXTRA_HOSTS = new HashMap<>();
    private static final Map<ConsentOptions, Boolean> CONSENTS = new EnumMap<>(ConsentOptions.class);

    public static String getSDKVersion() {
        return "4.6.1";
    }

    public static synchronized boolean isInitialized() {
        return appId != null;
    }

    /**
     * Without an app id the SDK stays uninitialized and never calls back; otherwise the listener is called on the
     * main thread.
     */
    public static synchronized void initialize(Context context, AdConfig config, InitListener listener) {
        if (TextUtils.isEmpty(config.getAppId())) {
            Log.e(TAG, "initialize: no app id");
            return;
        }
        if (appId == null) {
            appId = config.getAppId();
            applicationContext = context.getApplicationContext();
            Log.i(TAG, "initialized for app " + appId + ", extra hosts " + EXTRA_HOSTS + ", consents " + CONSENTS);
        }
        new Handler(Looper.getMainLooper()).post(listener::onInitialized);
    }

    /**
     * A bidder token for the app the SDK was initialized for, or null before initialization.
     */
    public static synchronized String getBidderToken() {
        return appId == null ? null : appId + "-" + UUID.randomUUID();
    }

    public static synchronized void addExtraHost(String country, String host) {
        EXTRA_HOSTS.put(country, host);
    }

    public static synchronized void setUserConsent(Context context, ConsentOptions option, boolean consent) {
        CONSENTS.put(option, consent);
    }

    /**
     * The error for a request to this slot (1000 before initialization, 1001 for a slot of no app of this SDK), or
     * null when the slot can be served.
     */
    public static synchronized AdError checkSlot(String slotId) {
        if (appId == null) {
            return new AdError(1000, "sdk not initialized");
        }
        if (slotId == null || !slotId.startsWith(appId + "-") || slotId.length() == appId.length() + 1) {
            return new AdError(1001, "invalid slot id: " + slotId);
        }
        return null;
    }

    public static synchronized Context getApplicationContext() {
        return applicationContext;
    }
}

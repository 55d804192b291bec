/*
 * Connects the Bigo ads SDK to the mediation framework for banner-style ad views, interstitials,
 * rewarded videos and native ads, and supplies bidder tokens for signal collection. initialize
 * does not start the Bigo SDK. It records the application context, pushes privacy choices into the
 * SDK, and builds a shared static ext JSON string and the saved host rules. Each load first goes
 * through makeSureInitWithSlotRequest, which starts the SDK lazily using an app id taken from the
 * slot id. The load then sends a Bigo request carrying optional age, gender and activated time.
 * Per-format listeners store the loaded ad in an adapter field, which the show methods, the native
 * wrapper and onDestroy read, and they translate Bigo callbacks and errors into mediation listener
 * calls.
 */
package com.lanlevio.mediation.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;

import com.lanlevio.impl.sdk.utils.BundleUtils;
import com.lanlevio.mediation.MaxAdFormat;
import com.lanlevio.mediation.MaxReward;
import com.lanlevio.mediation.adapter.MaxAdViewAdapter;
import com.lanlevio.mediation.adapter.MaxAdapterError;
import com.lanlevio.mediation.adapter.MaxInterstitialAdapter;
import com.lanlevio.mediation.adapter.MaxNativeAdAdapter;
import com.lanlevio.mediation.adapter.MaxRewardedAdapter;
import com.lanlevio.mediation.adapter.MaxSignalProvider;
import com.lanlevio.mediation.adapter.listeners.MaxAdViewAdapterListener;
import com.lanlevio.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.lanlevio.mediation.adapter.listeners.MaxNativeAdAdapterListener;
import com.lanlevio.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.lanlevio.mediation.adapter.listeners.MaxSignalCollectionListener;
import com.lanlevio.mediation.adapter.parameters.MaxAdapterInitializationParameters;
import com.lanlevio.mediation.adapter.parameters.MaxAdapterParameters;
import com.lanlevio.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.lanlevio.mediation.adapter.parameters.MaxAdapterSignalCollectionParameters;
import com.lanlevio.mediation.nativeAds.MaxNativeAd;
import com.lanlevio.mediation.nativeAds.MaxNativeAdView;
import com.lanlevio.sdk.AppLovinSdk;
import com.lanlevio.sdk.AppLovinSdkConfiguration;
import com.lanlevio.sdk.AppLovinSdkUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

import sg.bigo.ads.BigoAdSdk;
import sg.bigo.ads.ConsentOptions;
import sg.bigo.ads.api.AdConfig;
import sg.bigo.ads.api.AdError;
import sg.bigo.ads.api.AdInteractionListener;
import sg.bigo.ads.api.AdLoadListener;
import sg.bigo.ads.api.AdOptionsView;
import sg.bigo.ads.api.AdSize;
import sg.bigo.ads.api.BannerAd;
import sg.bigo.ads.api.BannerAdLoader;
import sg.bigo.ads.api.BannerAdRequest;
import sg.bigo.ads.api.InterstitialAd;
import sg.bigo.ads.api.InterstitialAdLoader;
import sg.bigo.ads.api.InterstitialAdRequest;
import sg.bigo.ads.api.MediaView;
import sg.bigo.ads.api.NativeAd;
import sg.bigo.ads.api.NativeAdLoader;
import sg.bigo.ads.api.NativeAdRequest;
import sg.bigo.ads.api.RewardAdInteractionListener;
import sg.bigo.ads.api.RewardVideoAd;
import sg.bigo.ads.api.RewardVideoAdLoader;
import sg.bigo.ads.api.RewardVideoAdRequest;

/**
 * One adapter instance keeps at most one live ad per format in its fields, and a later load of the
 * same format replaces the stored reference. extString is shared across all instances.
 */
public class BigoAdsMediationAdapter extends MediationAdapterBase
        implements MaxInterstitialAdapter, MaxRewardedAdapter, MaxAdViewAdapter, MaxNativeAdAdapter, MaxSignalProvider {

    private static final String TAG = "BigoAdsMediationAdapter";
  
    /**
     * Built once by updatePrivacyAndEnsureExt while it is still null, then passed through withExt
     * to every loader whenever it is non-empty. Because it is static, the privacy flags and
     * versions captured on the first successful build stay in effect for the rest of the process,
     * and later initialize calls do not rebuild it.
     */
    private static String extString;

    /**
     * Custom-parameter key read in two places. updatePrivacyAndEnsureExt saves it into
     * hostRulesExt during initialize, and initInternal reads it again from each request's
     * parameters, where a non-empty value overrides the saved one.
     */
    public final static String KEY_HOST_RULES = "host_rules";

    /**
     *  <pre>
     * [
     *   {"country":"US", "host":"hostname"},
     *   ...
     * ]
     * </pre>
     */
    private String hostRulesExt;

    /**
     * Key under which every load listener puts the Bigo creative id in the extra-info bundle
     * handed to the mediation "loaded" callback.
     */
    private static final String KEY_CREATIVE_ID = "creative_id";
    /**
     * Filled only from the first initialize call that has a non-null activity. It is never
     * overwritten afterwards and serves as the fallback context for lazy SDK startup when a load
     * arrives without an activity.
     */
    private Context applicationContext;

    /**
     * These four fields are written by the load listeners on success, read by the show methods,
     * MaxBigoNativeAd and isBigoNativeAdExpired, and cleared by onDestroy.
     */
    private BannerAd bannerAd;
    private InterstitialAd interstitialAd;
    private RewardVideoAd rewardedAd;
    private NativeAd nativeAd;

    /**
     * Local-extra-parameter key. BigoParameter.getAge accepts an Integer or a numeric String; any
     * other type, or a parse failure, yields -1, and then no age is sent to the SDK or requests.
     */
    public final static String KEY_AGE = "bigoads_age";
    /**
     * {@link #GENDER_FEMALE}
     * {@link #GENDER_MALE}
     */
    public final static String KEY_GENDER = "bigoads_gender";
    /**
     * The user's first open app time. -1 means unknown value.
     */
    public final static String KEY_ACTIVATED_TIME = "bigoads_activated_time";

    /**
     * getGender compares the value's toString with "1" and "2", so Integer 1, Long 1L and the
     * String "1" all select GENDER_FEMALE. Any other value means unknown (-1).
     */
    public static final int GENDER_FEMALE = 1;
    public static final int GENDER_MALE = 2;

    /**
     * Tests LARGE_RECTANGLE, MEDIUM_RECTANGLE and LARGE_BANNER in that order and returns the first
     * whose height is no greater than the requested height. If none qualifies, it returns BANNER.
     * The width is never consulted, so only the height of the mediation format decides the Bigo
     * size.
     */
    private AdSize fromBigoAdSize(final int width, final int height) {
        AdSize adSize = AdSize.LARGE_RECTANGLE;
        if (height >= adSize.getHeight()) {
            return adSize;
        }

        adSize = AdSize.MEDIUM_RECTANGLE;
        if (height >= adSize.getHeight()) {
            return adSize;
        }

        adSize = AdSize.LARGE_BANNER;
        if (height >= adSize.getHeight()) {
            return adSize;
        }

        return AdSize.BANNER;
    }

    /**
     * Looks up a public no-argument method by name and invokes it on the parameters object. A null
     * parameters object, a getter that does not exist at runtime, an invocation failure or a
     * non-Boolean result all return null. Every case except null parameters is logged, so callers
     * treat null as "not set".
     */
    private Boolean getPrivacySetting(final String methodName, final MaxAdapterParameters parameters) {
        if (parameters == null) return null;
        try {
            final Method method = parameters.getClass().getMethod(methodName);
            return (Boolean) method.invoke(parameters);
        } catch (final Exception exception) {
            log("Error getting privacy setting " + methodName + " with exception: ", exception);
            return null;
        }
    }

    /**
     * Assembles an AdConfig from the app id and the optional user fields, registers any extra
     * hosts, then starts the SDK. The completion listener reports success only from onInitialized.
     * Failure is reported only when something in this method throws synchronously, so if the SDK
     * never calls back the listener is never invoked. makeSureInitWithSlotRequest covers that case
     * with its timer.
     */
    private void initInternal(final String appId, final MaxAdapterParameters parameters, final BigoParameter parameter, final Context context, final OnCompletionListener onCompletionListener) {
        try {
            final AdConfig.Builder configBuilder = new AdConfig.Builder();
            configBuilder.setAppId(appId);

            // -1 is the BigoParameter.UNKNOWN_VALUE sentinel. Fields equal to it are left at the
            // builder's default rather than sent.
            if (parameter != null && parameter.age != -1) {
                configBuilder.setAge(parameter.age);
            }

            if (parameter != null && parameter.gender != -1) {
                configBuilder.setGender(parameter.gender);
            }

            if (parameter != null && parameter.activatedTime != -1) {
                configBuilder.setActivatedTime(parameter.activatedTime);
            }
            try {
                // Host rules come from the request's custom parameters when that value is
                // non-empty; otherwise the value saved during initialize is used.
                String hostRulesJson = this.hostRulesExt;
                if (parameters!=null){
                    Bundle bundle = parameters.getCustomParameters();
                    if (bundle != null && bundle.containsKey(KEY_HOST_RULES)) {
                        String temp = BundleUtils.toJSONObject(bundle).optString(KEY_HOST_RULES, "");
                        if (!TextUtils.isEmpty(temp)) {
                            hostRulesJson = temp;
                        }
                    }
                }
                if (!TextUtils.isEmpty(hostRulesJson)) {
                    // Expects the array format documented on hostRulesExt. Non-object entries and
                    // entries with an empty host are skipped, and a missing country becomes the
                    // empty string through optString. Malformed JSON lands in the catch below,
                    // which only prints the stack trace, and initialization continues without
                    // extra hosts.
                    JSONArray array = new JSONArray(hostRulesJson);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject one = array.optJSONObject(i);
                        if (one != null) {
                            String country = one.optString("country");
                            String host = one.optString("host");
                            if (!TextUtils.isEmpty(host)) {
                                BigoAdSdk.addExtraHost(country, host);
                            }
                        }
                    }
                }
            } catch (Throwable error) {
                error.printStackTrace();
            }

            final AdConfig config = configBuilder.build();
            BigoAdsMediationAdapter adapter = this;
            // The SDK receives the application context rather than the activity passed to the
            // load. The anonymous listener copies the completion listener into its own field and
            // reports through it.
            BigoAdSdk.initialize(context.getApplicationContext(), config, new BigoAdSdk.InitListener() {
                final OnCompletionListener completionListener = onCompletionListener;

                public void onInitialized() {
                    adapter.log("Bigo ads sdk initialized");
                    if (completionListener != null) {
                        completionListener.onCompletion(InitializationStatus.INITIALIZED_SUCCESS, null);
                    }
                }
            });

        } catch (Exception error) {

            // Reached when the builder, host handling outside the inner try, or
            // BigoAdSdk.initialize throws. The exception text becomes the failure message.
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(InitializationStatus.INITIALIZED_FAILURE, String.valueOf(error));
            }
            error.printStackTrace();
        }
    }

    /**
     * Returns true only for wrappers created by this adapter. The wrapper does not hold its own
     * NativeAd; it asks the adapter's current nativeAd, so the answer reflects the native ad most
     * recently loaded by that adapter instance, and it is false when none is stored.
     */
    public static boolean isBigoNativeAdExpired(MaxNativeAd ad) {
        if (ad instanceof MaxBigoNativeAd) {
            return ((MaxBigoNativeAd) ad).isBigoNativeAdExpired();
        }
        return false;
    }

    /**
     * Runs callback exactly once with a BigoParameter built from the request. The do/while(false)
     * acts as a breakable block. If the SDK is already initialized, or no context is available,
     * the callback runs immediately and synchronously. Otherwise the SDK is started, and the
     * callback runs on init success or after 1000 ms, whichever comes first. A failed init
     * therefore still lets the load proceed after the delay.
     */
    private void makeSureInitWithSlotRequest(final String oid, final Activity activity, final MaxAdapterParameters parameters, final ValueCallback<BigoParameter> callback) {
        boolean needInit = false;
        Context context = activity;
        // The app id is the part of the slot id before the first "-".
        String appId = "";
        do {
            // Equivalent to testing isInitialized() for true. An initialized SDK skips both the
            // context lookup and the app-id parsing.
            if (BigoAdSdk.isInitialized() != false) {
                break;
            }
            // When the load has no activity, the application context captured by initialize is
            // used. If initialize never saw an activity, both are null and the load proceeds
            // without starting the SDK.
            if (context == null) {
                context = applicationContext;
            }
            if (context == null) {
                break;
            }

            String[] parts = null;
            if (oid != null && !oid.isEmpty()) {
                parts = oid.split("-");
            }
            // The app id is set only when splitting yields at least two pieces and the first is
            // non-empty. For example, "A-B" gives "A", while "AB" (one piece) and "-B" (empty
            // first piece) both leave appId as the empty string passed to initInternal.
            if (parts != null && parts.length >= 2) {
                if (parts[0] != null && !parts[0].isEmpty()) {
                    appId = parts[0];
                }
            }

            needInit = true;
        } while (false);

        // Built before the branch so the immediate path and both deferred paths deliver the same
        // snapshot of age, gender and activated time.
        BigoParameter parameter = new BigoParameter(parameters);

        if (!needInit) {
            callback.onReceiveValue(parameter);
            return;
        }

        d("Initialize bigo sdk before requesting ad.");

        // Shared by the timer and the init listener. Whichever wins compareAndSet(false, true)
        // delivers the callback, and the loser does nothing, so the load is never issued twice.
        AtomicBoolean replied = new AtomicBoolean(false);

        // Posted on the main looper, so a timed-out callback runs on the main thread. A callback
        // delivered by onInitialized runs on whatever thread the SDK uses for that listener.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (replied.compareAndSet(false, true)) {
                callback.onReceiveValue(parameter);
            }
        }, 1000);

        // Only INITIALIZED_SUCCESS triggers the callback here. INITIALIZED_FAILURE is ignored and
        // leaves delivery to the 1000 ms timer.
        this.initInternal(appId, parameters, parameter, context, (status, message) -> {
            if (status == InitializationStatus.INITIALIZED_SUCCESS) {
                if (replied.compareAndSet(false, true)) {
                    callback.onReceiveValue(parameter);
                }
            }
        });
    }

    /**
     * Builds a log-only description of a mediation error. If reading the mediated code or message
     * throws, the defaults 0 and "" are printed instead. A null error returns null, which string
     * concatenation in the callers prints as "null".
     */
    private String stringError(final MaxAdapterError error) {
        if (error == null) {
            return null;
        }

        int mediatedCode = 0;
        String mediatedMessage = "";

        String errorString = "";
        try {
            mediatedCode = error.getMediatedNetworkErrorCode();
            mediatedMessage = error.getMediatedNetworkErrorMessage();
        } catch (Throwable outer) {
            outer.printStackTrace();
        }

        errorString = "MaxError{code=" + error.getErrorCode() +
                ", message=\"" + error.getErrorMessage() +
                "\", mediatedNetworkErrorCode=" + mediatedCode +
                ", mediatedNetworkErrorMessage=\"" + mediatedMessage +
                "\"}";
        return errorString;
    }

    // Maps a Bigo error code to the matching MAX error.
    private static MaxAdapterError toMaxError(final int code, final String message) {
        // Codes not listed keep UNSPECIFIED. The returned error takes its own code and message
        // from the chosen constant and carries the Bigo code and message as the mediated fields.
        // For example, 1004 with "no ad" becomes NO_FILL's code and message plus mediated code
        // 1004 and message "no ad". The show methods also call this with 1005 and 2000 to report
        // empty and expired ads.
        MaxAdapterError error = MaxAdapterError.UNSPECIFIED;

        switch (code) {
            case 1000: {
                error = MaxAdapterError.NOT_INITIALIZED;
            }
            break;
            case 1001: {
                error = MaxAdapterError.BAD_REQUEST;
            }
            break;
            case 1002:
            case 1005: {
                error = MaxAdapterError.INTERNAL_ERROR;
            }
            break;
            case 1003: {
                error = MaxAdapterError.NO_CONNECTION;
            }
            break;
            case 1004: {
                error = MaxAdapterError.NO_FILL;
            }
            break;
            case 2000: {
                error = MaxAdapterError.AD_EXPIRED;
            }
            break;
            case 2001:
            case 2002:
            case 2003: {
                error = MaxAdapterError.INTERNAL_ERROR;
            }
            break;
        }
        return new MaxAdapterError(error.getErrorCode(), error.getErrorMessage(), code, message);
    }

    /**
     * Pushes consent to the SDK on every call, but builds and returns a JSON record of the flags
     * only while extString is still null; afterwards extObject is null and the method returns
     * null. Flags are written as 1, 0 or the string "null". For example, consent true, do-not-sell
     * unset and age-restricted false give {"GDPR":1,"isDoNotSell":"null","isAgeRestrictedUser":0}.
     * Any exception returns null.
     */
    private JSONObject updatePrivacy(Context context, final MaxAdapterInitializationParameters parameters) {
        if (parameters == null) {
            return null;
        }

        try {
            final JSONObject extObject = (extString == null) ? new JSONObject() : null;
            Boolean gdpr = null;

            // gdpr is assigned only when the consent dialog state is APPLIES. hasUserConsent means
            // "a consent value was found", not the consent itself; the value passed to
            // setUserConsent is gdpr. Outside APPLIES, gdpr stays null and the ext records "null".
            final boolean hasUserConsent = (getWrappingSdk().getConfiguration().getConsentDialogState() == AppLovinSdkConfiguration.ConsentDialogState.APPLIES) ? ((gdpr = getPrivacySetting("hasUserConsent", parameters)) != null) : false;
            if (hasUserConsent) {
                BigoAdSdk.setUserConsent(context, ConsentOptions.GDPR, gdpr);
            }

            if (extObject != null) {
                extObject.putOpt("GDPR", gdpr == null ? "null" : (gdpr ? 1 : 0));
            }
            // The isDoNotSell getter is queried only when VERSION_CODE is at least 91100; below
            // that, the key is absent from the ext. The CCPA option receives the inverse, so
            // doNotSell true sends consent false.
            if (AppLovinSdk.VERSION_CODE >= 91100) {

                Boolean doNotSell = getPrivacySetting("isDoNotSell", parameters);
                if (doNotSell != null) {
                    BigoAdSdk.setUserConsent(context, ConsentOptions.CCPA, !doNotSell);
                }
                if (extObject != null) {
                    extObject.putOpt("isDoNotSell", doNotSell == null ? "null" : (doNotSell ? 1 : 0));
                }
            }

            // The age-restricted flag is only recorded in the ext object. It is not passed to the
            // Bigo SDK.
            Boolean ageRestricted = getPrivacySetting("isAgeRestrictedUser", parameters);
            if (extObject != null) {
                extObject.putOpt("isAgeRestrictedUser", ageRestricted == null ? "null" : (ageRestricted ? 1 : 0));
            }
            return extObject;
        } catch (final Exception exception) {
            exception.printStackTrace();
        }

        return null;
    }

    /**
     * Builds extString once by adding the version strings to the privacy JSON. If updatePrivacy
     * returned null, it starts from an empty object. It also saves host rules for later lazy
     * initialization. When the key is present, the saved value is replaced even by an empty
     * string, which clears earlier rules because initInternal ignores empty values.
     */
    private void updatePrivacyAndEnsureExt(Context context, final MaxAdapterInitializationParameters parameters) {

        JSONObject ext = this.updatePrivacy(context, parameters);

        if (extString == null) {
            if (ext == null) {
                ext = new JSONObject();
            }
            try {
                String maxVersion = AppLovinSdk.VERSION;
                String adapterVersion = this.getAdapterVersion();
                String sdkVersion = this.getSdkVersion();
                if (!TextUtils.isEmpty(maxVersion)) {
                    ext.putOpt("maxVersion", maxVersion);
                }
                if (!TextUtils.isEmpty(adapterVersion)) {
                    ext.putOpt("adapterVersion", adapterVersion);
                }
                if (!TextUtils.isEmpty(sdkVersion)) {
                    ext.putOpt("sdkVersion", sdkVersion);
                }
                // Once set, extString stays non-null, so later calls skip this block and
                // updatePrivacy returns null. If toString or putOpt throws, extString stays null
                // and the next initialize tries again.
                extString = ext.toString();
            } catch (Throwable error) {
                error.printStackTrace();
            }
        }


        if (parameters != null) {
            try {
                Bundle bundle = parameters.getCustomParameters();
                if (bundle != null && bundle.containsKey(KEY_HOST_RULES)) {
                    this.hostRulesExt = BundleUtils.toJSONObject(bundle).optString(KEY_HOST_RULES, "");
                }
            } catch (Throwable error) {
                error.printStackTrace();
            }
        }
    }

    public BigoAdsMediationAdapter(AppLovinSdk sdk) {
        super(sdk);
    }

    @Override
    public String getAdapterVersion() {
        return "4.6.1.0";
    }

    @Override
    public String getSdkVersion() {
        return BigoAdSdk.getSDKVersion();
    }

    /**
     * Does not start the Bigo SDK; that happens on the first load. Success is reported whenever an
     * application context is known, either from this activity or from an earlier call. "empty
     * context" failure is reported only when no initialize call has ever supplied an activity. A
     * null listener is tolerated.
     */
    @Override
    public void initialize(final MaxAdapterInitializationParameters parameters, final Activity activity, final OnCompletionListener onCompletionListener) {
        if (this.applicationContext == null && activity != null) {
            this.applicationContext = activity.getApplicationContext();
        }

        if (this.applicationContext != null) {
            this.updatePrivacyAndEnsureExt(this.applicationContext, parameters);
        }

        if (onCompletionListener != null && this.applicationContext == null) {
            onCompletionListener.onCompletion(InitializationStatus.INITIALIZED_FAILURE, "empty context");
        } else if (onCompletionListener != null) {
            onCompletionListener.onCompletion(InitializationStatus.INITIALIZED_SUCCESS, null);
        }
    }

    /**
     * Returns whatever bidder token the SDK currently provides, and a null or empty token is
     * reported as a failure. callback must not be null.
     */
    @Override
    public void collectSignal(final MaxAdapterSignalCollectionParameters parameters, final Activity activity, final MaxSignalCollectionListener callback) {
        final String token = BigoAdSdk.getBidderToken();
        if (TextUtils.isEmpty(token)) {
            callback.onSignalCollectionFailed("Signal collection failed: no bidder token");
        } else {
            callback.onSignalCollected(token);
        }
    }

    /**
     * isBiddingAd only changes the log wording. The request is keyed by the slot id. All work
     * happens inside the makeSureInitWithSlotRequest callback, which may run synchronously, after
     * SDK init, or after the 1000 ms timeout.
     */
    @Override
    public void loadAdViewAd(final MaxAdapterResponseParameters parameters, final MaxAdFormat adFormat, final Activity activity, final MaxAdViewAdapterListener listener) {
        final boolean isBiddingAd = AppLovinSdkUtils.isValidString(parameters.getBidResponse());
        final String oid = parameters.getThirdPartyAdPlacementId();

        log("Loading " + (isBiddingAd ? "bidding " : "") + adFormat.getLabel() + " ad for slot id \"" + oid + "\"...");

        makeSureInitWithSlotRequest(oid, activity, parameters, parameter -> {
            // The format's size is reduced to a single Bigo AdSize by height alone (see
            // fromBigoAdSize) and sent as a one-element array.
            final AppLovinSdkUtils.Size size = adFormat.getSize();

            BannerAdRequest.Builder adRequestBuilder = new BannerAdRequest.Builder();
            if (parameter != null && parameter.age != -1) {
                adRequestBuilder.withAge(parameter.age);
            }
            if (parameter != null && parameter.gender != -1) {
                adRequestBuilder.withGender(parameter.gender);
            }
            if (parameter != null && parameter.activatedTime != -1) {
                adRequestBuilder.withActivatedTime(parameter.activatedTime);
            }

            adRequestBuilder.withSlotId(oid);

            adRequestBuilder.withAdSizes(new AdSize[]{fromBigoAdSize(size.getWidth(), size.getHeight())});

            // A fresh AdViewListener per load captures the slot id, format and mediation listener,
            // so each load's callbacks report to the caller that requested it.
            BannerAdLoader.Builder builder = new BannerAdLoader.Builder()
                    .withAdLoadListener(new AdViewListener(oid, adFormat, listener));

            // extString is null until initialize has built it, and in that case no ext is
            // attached.
            if (!TextUtils.isEmpty(extString)) {
                builder.withExt(extString);
            }

            final BannerAdLoader adLoader = builder.build();

            adLoader.loadAd(adRequestBuilder.build());
        });
    }

    /**
     * Same flow as the ad-view load. On success, InterstitialAdListener stores the ad in
     * interstitialAd, which showInterstitialAd requires.
     */
    @Override
    public void loadInterstitialAd(final MaxAdapterResponseParameters parameters, final Activity activity, final MaxInterstitialAdapterListener listener) {
        final String oid = parameters.getThirdPartyAdPlacementId();
        final String bidResponse = parameters.getBidResponse();
        final boolean isBiddingAd = AppLovinSdkUtils.isValidString(bidResponse);

        log("Loading " + (isBiddingAd ? "bidding " : "") + "interstitial ad with slot id " + oid);

        makeSureInitWithSlotRequest(oid, activity, parameters, parameter -> {
            InterstitialAdRequest.Builder adRequestBuilder = new InterstitialAdRequest.Builder();
            adRequestBuilder.withSlotId(oid);
            if (parameter != null && parameter.age != -1) {
                adRequestBuilder.withAge(parameter.age);
            }
            if (parameter != null && parameter.gender != -1) {
                adRequestBuilder.withGender(parameter.gender);
            }
            if (parameter != null && parameter.activatedTime != -1) {
                adRequestBuilder.withActivatedTime(parameter.activatedTime);
            }

            final InterstitialAdRequest adRequest = adRequestBuilder.build();
            InterstitialAdLoader.Builder builder = new InterstitialAdLoader.Builder()
                    .withAdLoadListener(new InterstitialAdListener(oid, listener));
            if (!TextUtils.isEmpty(extString)) {
                builder.withExt(extString);
            }
            final InterstitialAdLoader adLoader = builder.build();
            adLoader.loadAd(adRequest);
        });
    }

    /**
     * With a null activity, appContext is null as well. NativeAdListener then falls back to that
     * null context and builds the native ad without media or options views.
     */
    @Override
    public void loadNativeAd(final MaxAdapterResponseParameters parameters, final Activity activity, final MaxNativeAdAdapterListener callback) {
        final String oid = parameters.getThirdPartyAdPlacementId();

        log("Loading native ad with slot id \"" + oid + "\"...");

        makeSureInitWithSlotRequest(oid, activity, parameters, parameter -> {
            NativeAdRequest.Builder adRequestBuilder = new NativeAdRequest.Builder();
            if (parameter != null && parameter.age != -1) {
                adRequestBuilder.withAge(parameter.age);
            }
            if (parameter != null && parameter.gender != -1) {
                adRequestBuilder.withGender(parameter.gender);
            }

            if (parameter != null && parameter.activatedTime != -1) {
                adRequestBuilder.withActivatedTime(parameter.activatedTime);
            }

            adRequestBuilder.withSlotId(oid);

            final NativeAdRequest adRequest = adRequestBuilder.build();
            final Context appContext = activity == null ? null : activity.getApplicationContext();
            NativeAdLoader.Builder builder = new NativeAdLoader.Builder()
                    .withAdLoadListener(new NativeAdListener(parameters, appContext, activity, callback));
            if (!TextUtils.isEmpty(extString)) {
                builder.withExt(extString);
            }
            final NativeAdLoader adLoader = builder.build();
            adLoader.loadAd(adRequest);
        });
    }

    /**
     * Same flow as the interstitial load. RewardedAdListener stores the result in rewardedAd for
     * showRewardedAd.
     */
    @Override
    public void loadRewardedAd(final MaxAdapterResponseParameters parameters, final Activity activity, final MaxRewardedAdapterListener listener) {
        final String oid = parameters.getThirdPartyAdPlacementId();
        final String bidResponse = parameters.getBidResponse();
        final boolean isBiddingAd = AppLovinSdkUtils.isValidString(bidResponse);

        log("Loading " + (isBiddingAd ? "bidding " : "") + "rewarded ad with slot id " + oid);

        makeSureInitWithSlotRequest(oid, activity, parameters, parameter -> {
            RewardVideoAdRequest.Builder adRequestBuilder = new RewardVideoAdRequest.Builder();
            if (parameter != null && parameter.age != -1) {
                adRequestBuilder.withAge(parameter.age);
            }
            if (parameter != null && parameter.gender != -1) {
                adRequestBuilder.withGender(parameter.gender);
            }
            if (parameter != null && parameter.activatedTime != -1) {
                adRequestBuilder.withActivatedTime(parameter.activatedTime);
            }

            adRequestBuilder.withSlotId(oid);

            final RewardVideoAdRequest adRequest = adRequestBuilder.build();
            RewardVideoAdLoader.Builder builder = new RewardVideoAdLoader.Builder()
                    .withAdLoadListener(new RewardedAdListener(oid, listener));
            if (!TextUtils.isEmpty(extString)) {
                builder.withExt(extString);
            }
            final RewardVideoAdLoader adLoader = builder.build();
            adLoader.loadAd(adRequest);
        });
    }

    /**
     * Destroys and releases every loaded ad.
     */
    @Override
    public void onDestroy() {
        // Each field is nulled after destroy, so a later show call reports the empty-ad error
        // (code 1005 mapped to INTERNAL_ERROR) instead of touching a destroyed ad.
        if (this.interstitialAd != null) {
            this.interstitialAd.destroy();
            this.interstitialAd = null;
            log("Destroy interstitial ad.");
        }
        if (this.rewardedAd != null) {
            this.rewardedAd.destroy();
            this.rewardedAd = null;
            log("Destroy reward video ad.");
        }
        if (this.bannerAd != null) {
            this.bannerAd.destroy();
            this.bannerAd = null;
            log("Destroy banner ad.");
        }
        if (this.nativeAd != null) {
            this.nativeAd.destroy();
            this.nativeAd = null;
            log("Destroy native ad.");
        }
    }

    /**
     * Checks run in this order: missing ad, then expired ad. Each failure is reported through the
     * listener, if present, and stops before showing. Display and close events arrive later
     * through the interaction listener set in InterstitialAdListener.
     */
    @Override
    public void showInterstitialAd(final MaxAdapterResponseParameters parameters, final Activity activity, final MaxInterstitialAdapterListener listener) {
        if (this.interstitialAd == null) {
            if (listener != null) {
                listener.onInterstitialAdDisplayFailed(toMaxError(1005, "empty interstitial display ad."));
            }
            return;
        }

        if (this.interstitialAd.isExpired()) {
            if (listener != null) {
                listener.onInterstitialAdDisplayFailed(toMaxError(2000, "expired interstitial display ad."));
            }
            return;
        }

        log("Showing interstitial ad with slot id " + parameters.getThirdPartyAdPlacementId());

        // If the linked Bigo SDK lacks the show(Activity) overload, the JVM throws
        // NoSuchMethodError at the call, and the no-argument show() is used instead.
        try {
            this.interstitialAd.show(activity);
        } catch (NoSuchMethodError error) {
            error.printStackTrace();
            this.interstitialAd.show();
        }
    }

    /**
     * Same checks and show fallback as showInterstitialAd. configureReward runs before showing;
     * RewardedAdListener.onAdClosed later reads adapter.getReward() when granting.
     */
    @Override
    public void showRewardedAd(final MaxAdapterResponseParameters parameters, final Activity activity, final MaxRewardedAdapterListener listener) {
        if (this.rewardedAd == null) {
            if (listener != null) {
                listener.onRewardedAdDisplayFailed(toMaxError(1005, "empty reward video display ad."));
            }
            return;
        }

        if (this.rewardedAd.isExpired()) {
            if (listener != null) {
                listener.onRewardedAdDisplayFailed(toMaxError(2000, "expired reward video display ad."));
            }
            return;
        }

        log("Showing rewarded ad for slot id " + parameters.getThirdPartyAdPlacementId());

        configureReward(parameters);

        try {
            this.rewardedAd.show(activity);
        } catch (NoSuchMethodError error) {
            error.printStackTrace();
            this.rewardedAd.show();
        }
    }

    /**
     * Immutable snapshot of user targeting taken from local extra parameters. Each field is
     * UNKNOWN_VALUE (-1) when absent, of an unsupported type or unparseable, and every request
     * builder skips fields equal to -1.
     */
    private static class BigoParameter {
        public final static int UNKNOWN_VALUE = -1;

        private final int age;
        private final int gender;
        private final long activatedTime;

        /**
         * A throwing getLocalExtraParameters leaves the map null, which makes all three fields -1.
         */
        private BigoParameter(final MaxAdapterParameters parameters) {
            Map<String, Object> localParameters = null;
            if (parameters != null) {
                try {
                    localParameters = parameters.getLocalExtraParameters();
                } catch (Throwable error) {
                    error.printStackTrace();
                }
            }
            this.age = getAge(localParameters);
            this.gender = getGender(localParameters);
            this.activatedTime = getActivatedTime(localParameters);
        }

        /**
         * Accepts a Long, an Integer (widened to long) or a numeric String. For example, "42"
         * gives 42L, "abc" gives -1, and a Double gives -1 because no branch matches it.
         */
        private long getActivatedTime(Map<String, Object> localParameters) {
            Object activatedTime = localParameters != null ? localParameters.get(KEY_ACTIVATED_TIME) : null;
            if (activatedTime instanceof Long) {
                return ((Long) activatedTime).longValue();
            } else if (activatedTime instanceof Integer) {
                return ((Integer) activatedTime).intValue();
            } else if (activatedTime instanceof String) {
                try {
                    return Long.valueOf((String) activatedTime);
                } catch (Exception ex) {
                    return -1;
                }
            } else {
                return -1;
            }
        }

        /**
         * Accepts only an Integer or a numeric String. "25" gives 25, while a Long or "twenty"
         * gives -1.
         */
        private int getAge(Map<String, Object> localParameters) {
            Object age = localParameters != null ? localParameters.get(KEY_AGE) : null;
            if (age instanceof Integer) {
                return ((Integer) age).intValue();
            } else if (age instanceof String) {
                try {
                    return Integer.valueOf((String) age);
                } catch (Exception ex) {
                    return -1;
                }
            } else {
                return -1;
            }
        }

        /**
         * Compares by toString, so Integer 2, Long 2L and "2" all give 2. "male", 3 or null give
         * -1.
         */
        private int getGender(Map<String, Object> localParameters) {
            Object gender = localParameters != null ? localParameters.get(KEY_GENDER) : null;
            if (gender != null) {
                switch (gender.toString()) {
                    case "1": {
                        return 1;
                    }

                    case "2": {
                        return 2;
                    }
                }
            }

            return -1;
        }
    }

    /**
     * Created once per banner load. onAdLoaded wires display and click events, swaps the adapter's
     * bannerAd to the new ad, destroys the previous one, then hands the Bigo view to the mediation
     * listener. Opened and closed events are ignored.
     */
    private class AdViewListener implements AdLoadListener<BannerAd> {
        final BigoAdsMediationAdapter adapter = BigoAdsMediationAdapter.this;

        private final String slotId;
        private final MaxAdFormat adFormat;
        private final MaxAdViewAdapterListener listener;

        AdViewListener(final String slotId, MaxAdFormat adFormat, final MaxAdViewAdapterListener listener) {
            this.slotId = slotId;
            this.adFormat = adFormat;
            this.listener = listener;
        }

        public void onAdLoaded(final BannerAd loadedBannerAd) {
            adapter.log(adFormat.getLabel() + " ad (" + slotId + ") loaded.");
            AdViewListener adapterListener = this;


            // Impression maps to displayed, click to clicked, and a Bigo error to display-failed
            // after the same code translation as load errors.
            loadedBannerAd.setAdInteractionListener(new AdInteractionListener() {

                @Override
                public void onAdImpression() {
                    adapter.log(adFormat.getLabel() + " ad shown: " + slotId);
                    listener.onAdViewAdDisplayed();
                }

                @Override
                public void onAdClicked() {
                    adapter.log(adFormat.getLabel() + " ad clicked: " + slotId);
                    listener.onAdViewAdClicked();
                }

                @Override
                public void onAdOpened() {

                }

                @Override
                public void onAdClosed() {

                }

                @Override
                public void onAdError(AdError adError) {
                    final MaxAdapterError error = toMaxError(adError.getCode(), adError.getMessage());
                    adapter.log(adFormat.getLabel() + " ad (" + slotId + ") failed to display with error: " + adapter.stringError(error));
                    listener.onAdViewAdDisplayFailed(error);
                }
            });

            // Capacity 1 matches the single creative-id entry.
            final Bundle extraInfo = new Bundle(1);
            extraInfo.putString(KEY_CREATIVE_ID, loadedBannerAd.getCreativeId());
            // The new ad is stored before the old one is destroyed, and the old one is destroyed
            // only if it is a different object. Reloading therefore keeps exactly one banner
            // referenced and never destroys the banner just delivered.
            final BannerAd oldAd = adapter.bannerAd;
            adapter.bannerAd = loadedBannerAd;
            if (oldAd != null && oldAd != loadedBannerAd) {
                oldAd.destroy();
            }

            listener.onAdViewAdLoaded(loadedBannerAd.adView(), extraInfo);
        }

        /**
         * Load failures are translated with toMaxError and forwarded to onAdViewAdLoadFailed.
         * Nothing is stored on the adapter.
         */
        public void onError(final AdError adError) {
            MaxAdapterError error = toMaxError(adError.getCode(), adError.getMessage());
            adapter.log(adFormat.getLabel() + " ad (" + slotId + ") failed to load with error: " + adapter.stringError(error));

            listener.onAdViewAdLoadFailed(error);
        }
    }

    /**
     * Per-load listener for interstitials. On success it wires interaction events, stores the ad
     * in adapter.interstitialAd for showInterstitialAd, and reports it loaded with the creative
     * id. Close maps to hidden; opened is only logged.
     */
    private final class InterstitialAdListener implements AdLoadListener<InterstitialAd> {
        final BigoAdsMediationAdapter adapter = BigoAdsMediationAdapter.this;
        private final String slotId;
        private final MaxInterstitialAdapterListener listener;

        InterstitialAdListener(final String slotId, final MaxInterstitialAdapterListener listener) {
            this.slotId = slotId;
            this.listener = listener;
        }

        public void onAdLoaded(final InterstitialAd loadedInterstitialAd) {
            InterstitialAdListener adapterListener = this;

            loadedInterstitialAd.setAdInteractionListener(new AdInteractionListener() {
                @Override
                public void onAdImpression() {
                    adapter.log("Bigo ads interstitial ad impression.");
                    listener.onInterstitialAdDisplayed();
                }

                @Override
                public void onAdClicked() {
                    adapter.log("Bigo ads interstitial ad clicked.");
                    listener.onInterstitialAdClicked();
                }

                @Override
                public void onAdOpened() {
                    adapter.log("Bigo ads interstitial ad opened.");
                }

                @Override
                public void onAdClosed() {
                    adapter.log("Bigo ads interstitial ad closed.");
                    listener.onInterstitialAdHidden();
                }

                @Override
                public void onAdError(AdError adError) {
                    final MaxAdapterError error = toMaxError(adError.getCode(), adError.getMessage());
                    adapter.log("Interstitial ad (" + slotId + ") failed to display with error: " + adapter.stringError(error));
                    listener.onInterstitialAdDisplayFailed(error);
                }
            });

            // The ad is stored before onInterstitialAdLoaded fires, so a show call made from
            // inside that callback already finds it.
            final Bundle extraInfo = new Bundle(1);
            extraInfo.putString(KEY_CREATIVE_ID, loadedInterstitialAd.getCreativeId());
            adapter.interstitialAd = loadedInterstitialAd;

            adapter.log("Interstitial ad loaded: " + slotId);

            listener.onInterstitialAdLoaded(extraInfo);
        }

        public void onError(final AdError adError) {
            MaxAdapterError error = toMaxError(adError.getCode(), adError.getMessage());

            adapter.log("Interstitial ad (" + slotId + ") failed to load with error: " + adapter.stringError(error));

            listener.onInterstitialAdLoadFailed(error);
        }
    }

    /**
     * Mediation-facing native ad built from the Bigo assets. It keeps no NativeAd of its own; both
     * methods read adapter.nativeAd at call time, so they act on the native ad most recently
     * loaded by the same adapter.
     */
    private class MaxBigoNativeAd extends MaxNativeAd {
        final BigoAdsMediationAdapter adapter;

        public MaxBigoNativeAd(final Builder builder) {
            super(builder);
            this.adapter = BigoAdsMediationAdapter.this;
        }

        public boolean isBigoNativeAdExpired() {
            adapter.d("invoke Method isBigoNativeAdExpired");
            final NativeAd nativeAd = adapter.nativeAd;
            return null != nativeAd ? nativeAd.isExpired() : false;
        }

        /**
         * Collects clickable views for assets present in both the ad and the layout, places the
         * media and options views into their containers, then registers the whole MaxNativeAdView
         * with Bigo. If the native ad or the view is missing, it logs an error and registers
         * nothing. The integer tags on title, body and call-to-action are set as shown and are not
         * interpreted elsewhere in this code.
         */
        @Override
        public void prepareViewForInteraction(final MaxNativeAdView maxNativeAdView) {
            final NativeAd nativeAd = adapter.nativeAd;
            if (nativeAd == null) {
                adapter.e("Failed to register native ad view due to empty native ad.");
                return;
            }

            if (maxNativeAdView == null) {
                adapter.e("Failed to register native ad view due to empty ad view.");
                return;
            }

            List<View> clickViews = new ArrayList<>();

            // The title view is tagged and made clickable only when the ad has a non-empty title
            // and the layout has a title view; the body check below follows the same rule.
            if (AppLovinSdkUtils.isValidString(getTitle()) && (maxNativeAdView.getTitleTextView() != null)) {
                maxNativeAdView.getTitleTextView().setTag(Integer.valueOf(2));
                clickViews.add(maxNativeAdView.getTitleTextView());
            }

            if (AppLovinSdkUtils.isValidString(getBody()) && (maxNativeAdView.getBodyTextView() != null)) {
                maxNativeAdView.getBodyTextView().setTag(Integer.valueOf(6));
                clickViews.add(maxNativeAdView.getBodyTextView());
            }

            if (getIcon() != null && maxNativeAdView.getIconImageView() != null) {
                clickViews.add(maxNativeAdView.getIconImageView());
            }

            if (getMediaView() != null && maxNativeAdView.getMediaContentViewGroup() != null) {
                clickViews.add(maxNativeAdView.getMediaContentViewGroup());
            }

            // The call-to-action button is added whenever the layout has one, even if the ad
            // supplied no call-to-action text.
            if (maxNativeAdView.getCallToActionButton() != null) {
                maxNativeAdView.getCallToActionButton().setTag(Integer.valueOf(7));
                clickViews.add(maxNativeAdView.getCallToActionButton());
            }

            final ViewGroup mediaContainerView = maxNativeAdView.getMediaContentViewGroup();
            final ViewGroup optionsContainerView = maxNativeAdView.getOptionsContentViewGroup();

            MediaView mediaView = null;
            AdOptionsView optionsView = null;

            if (getMediaView() instanceof MediaView) {
                mediaView = (MediaView) getMediaView();
            }
            if (getOptionsView() instanceof AdOptionsView) {
                optionsView = (AdOptionsView) getOptionsView();
            }
            // When the layout has no media container, mediaView is reset to null so Bigo is not
            // given a view that was never attached. The options view below is handled the same
            // way.
            if (mediaView != null) {
                if (mediaContainerView == null) {
                    adapter.e("Warn: media view is null, can not render media.");
                    mediaView = null;
                } else {
                    // The getParent check avoids adding the same view twice when a layout is
                    // prepared again; Android's addView throws IllegalStateException for a child
                    // that already has a parent. An unparented view clears the container first.
                    if (mediaView.getParent() == null) {
                        mediaContainerView.removeAllViews();
                        mediaContainerView.addView(mediaView);
                    }
                }
            }

            if (optionsView != null) {
                if (optionsContainerView == null) {
                    adapter.e("Warn: options view is null, can not render options view.");
                    optionsView = null;
                } else {
                    if (optionsView.getParent() == null) {
                        optionsContainerView.removeAllViews();
                        optionsContainerView.addView(optionsView);
                    }
                }
            }
            nativeAd.registerViewForInteraction(maxNativeAdView, mediaView, maxNativeAdView.getIconImageView(), optionsView, clickViews);
        }

    }

    /**
     * Acts as both the load listener and, once loaded, the ad's interaction listener. The activity
     * is held weakly so a pending load does not keep it alive. Display errors are only logged,
     * while load errors are forwarded to onNativeAdLoadFailed.
     */
    private class NativeAdListener implements AdLoadListener<NativeAd>, AdInteractionListener {
        final BigoAdsMediationAdapter adapter = BigoAdsMediationAdapter.this;
        final String slotId;
        final Bundle serverParameters;
        final Context applicationContext;
        final WeakReference<Activity> activityRef;
        final MaxNativeAdAdapterListener listener;

        NativeAdListener(final MaxAdapterResponseParameters parameters, final Context appContext, final Activity activity, final MaxNativeAdAdapterListener nativeAdListener) {
            slotId = parameters.getThirdPartyAdPlacementId();
            serverParameters = parameters.getServerParameters();
            applicationContext = appContext;
            activityRef = new WeakReference<>(activity);
            listener = nativeAdListener;
        }

        /**
         * Passes null extra info to the displayed callback.
         */
        @Override
        public void onAdImpression() {
            adapter.log("Native ad displayed: " + slotId);
            listener.onNativeAdDisplayed(null);
        }

        @Override
        public void onAdClicked() {
            adapter.log("Native ad clicked: " + slotId);
            listener.onNativeAdClicked();
        }

        @Override
        public void onAdOpened() {

        }

        @Override
        public void onAdClosed() {

        }

        /**
         * Prefers the live activity as the context, falling back to the application context, which
         * can itself be null. The ad is stored on the adapter before the wrapper is built, because
         * MaxBigoNativeAd reads adapter.nativeAd. The wrapper is assembled on the UI thread
         * because it constructs Android views.
         */
        @Override
        public void onAdLoaded(NativeAd nativeAd) {
            final Activity activity = activityRef.get();
            final Context context = (activity != null) ? activity : applicationContext;

            nativeAd.setAdInteractionListener(this);

            adapter.log("Native ad loaded: " + slotId + ". Preparing assets...");

            final Bundle extraInfo = new Bundle(1);
            extraInfo.putString(KEY_CREATIVE_ID, nativeAd.getCreativeId());

            adapter.nativeAd = nativeAd;

            AppLovinSdkUtils.runOnUiThread(new Runnable() {
                final NativeAd nativeAdValue = nativeAd;
                final Context contextValue = context;
                final Bundle extraInfoValue = extraInfo;

                public void run() {
                    MediaView mediaView = null;
                    AdOptionsView optionsView = null;
                    // Without any context, no media or options view is created. The wrapper then
                    // reports neither, and prepareViewForInteraction passes null for both to Bigo.
                    if (contextValue != null) {
                        mediaView = new MediaView(contextValue);
                        optionsView = new AdOptionsView(contextValue);
                    }

                    adapter.log("Creating native ad with assets");

                    // The Bigo description becomes the mediation body. Title, call-to-action and
                    // advertiser are copied as returned.
                    MaxNativeAd.Builder builder = new MaxNativeAd.Builder()
                            .setAdFormat(MaxAdFormat.NATIVE)
                            .setTitle(nativeAdValue.getTitle())
                            .setBody(nativeAdValue.getDescription())
                            .setCallToAction(nativeAdValue.getCallToAction())
                            .setAdvertiser(nativeAdValue.getAdvertiser());

                    if (mediaView != null) {
                        builder.setMediaView(mediaView);
                    }

                    if (optionsView != null) {
                        builder.setOptionsView(optionsView);
                    }

                    // The qualified adapter.new form binds the inner wrapper to this adapter
                    // instance; that adapter is what the wrapper later reads nativeAd from.
                    final MaxBigoNativeAd maxNativeAd = adapter.new MaxBigoNativeAd(
                            builder);

                    adapter.log("Native ad fully loaded: " + slotId);

                    listener.onNativeAdLoaded(maxNativeAd, extraInfoValue);
                }
            });
        }

        @Override
        public void onAdError(AdError adError) {
            MaxAdapterError error = toMaxError(adError.getCode(), adError.getMessage());
            adapter.log("Native ad (" + slotId + ") failed to display with error: " + adapter.stringError(error));
        }

        /**
         * Load failures are translated with toMaxError and forwarded to onNativeAdLoadFailed.
         * Nothing is stored on the adapter.
         */
        public void onError(AdError adError) {
            MaxAdapterError error = toMaxError(adError.getCode(), adError.getMessage());
            adapter.log("Native ad (" + slotId + ") failed to load with error: " + adapter.stringError(error));

            listener.onNativeAdLoadFailed(error);
        }
    }

    /**
     * Per-load listener for rewarded video. hasGrantedReward belongs to this load only; it is set
     * when Bigo reports the reward and read when the ad closes. The loaded ad is stored in
     * adapter.rewardedAd for showRewardedAd.
     */
    private class RewardedAdListener implements AdLoadListener<RewardVideoAd> {
        final BigoAdsMediationAdapter adapter = BigoAdsMediationAdapter.this;
        private final String slotId;
        private final MaxRewardedAdapterListener listener;
        private boolean hasGrantedReward;

        RewardedAdListener(final String slotId, final MaxRewardedAdapterListener listener) {
            this.slotId = slotId;
            this.listener = listener;
        }

        public void onAdLoaded(final RewardVideoAd loadedRewardedAd) {
            loadedRewardedAd.setAdInteractionListener(new RewardAdInteractionListener() {
                @Override
                public void onAdImpression() {
                    // A Bigo impression is reported both as displayed and as video started, in
                    // that order.
                    adapter.log("Rewarded ad displayed: " + slotId);
                    listener.onRewardedAdDisplayed();
                    listener.onRewardedAdVideoStarted();
                }

                @Override
                public void onAdRewarded() {
                    adapter.log("Rewarded ad video completed: " + slotId);
                    listener.onRewardedAdVideoCompleted();
                    adapter.log("Rewarded user with reward.");
                    hasGrantedReward = true;
                }

                @Override
                public void onAdError(AdError adError) {
                    final MaxAdapterError error = toMaxError(adError.getCode(), adError.getMessage());
                    adapter.log("Rewarded ad failed to display: " + slotId + ", error: " + adapter.stringError(error));
                    listener.onRewardedAdDisplayFailed(error);
                }

                @Override
                public void onAdClicked() {
                    adapter.log("Rewarded ad clicked: " + slotId);
                    listener.onRewardedAdClicked();
                }

                @Override
                public void onAdOpened() {

                }

                @Override
                public void onAdClosed() {
                    adapter.log("Rewarded ad hidden: " + slotId);
                    // The reward is sent before hidden. For example, a user who closes before
                    // onAdRewarded fires gets no reward unless shouldAlwaysRewardUser is true,
                    // while a user who finishes gets onUserRewarded and then onRewardedAdHidden.
                    if (hasGrantedReward || adapter.shouldAlwaysRewardUser()) {
                        final MaxReward reward = adapter.getReward();
                        adapter.log("Rewarded user with reward: " + reward);
                        listener.onUserRewarded(reward);
                    }
                    listener.onRewardedAdHidden();
                }
            });

            // As with interstitials, the ad is stored before the loaded callback, so an immediate
            // show finds it.
            final Bundle extraInfo = new Bundle(1);
            extraInfo.putString(KEY_CREATIVE_ID, loadedRewardedAd.getCreativeId());
            adapter.rewardedAd = loadedRewardedAd;

            adapter.log("Rewarded ad loaded: " + slotId);

            listener.onRewardedAdLoaded(extraInfo);
        }

        /**
         * Load failures are translated with toMaxError and forwarded to onRewardedAdLoadFailed.
         * Nothing is stored on the adapter.
         */
        public void onError(final AdError adError) {
            final MaxAdapterError error = toMaxError(adError.getCode(), adError.getMessage());
            adapter.log("Rewarded ad (" + slotId + ") failed to load with error: " + adapter.stringError(error));

            listener.onRewardedAdLoadFailed(error);
        }
    }
}

/*
 * Keeps one shared manager that reads ad-network support data, adapter mappings, ad sizes and the
 * spl list from the SDK config holder, and turns per-network JSON into config objects for each
 * network and ad format pair. The constructor and reload load the two support objects and the
 * adapter configs before passing the support data to AdapterRegistry, then load sizes and spl.
 * Callers use getAdapter or getFormatAdapter, and each checks its own two-level cache first. On a
 * miss, createAdapter or createFormatAdapter builds the object and stores it. isVersionSupported
 * checks a pair against the enable flags and the per-network version entries, and reports pairs
 * that fail. resolveAdSdk maps an adapter name to a network through the per-format adapter
 * configs.
 */
package p.haeg.mediation;

import android.text.TextUtils;

import com.appharbr.sdk.adapter.AdapterMismatchListener;
import com.appharbr.sdk.configuration.model.adapter.RefAdapterConfigDetails;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdapterManager {

    /**
     * Set through double-checked locking in getInstance. volatile lets threads that read it
     * without taking instanceLock see the fully built manager.
     */
    public static volatile AdapterManager instance;
    public static final Object instanceLock = new Object();

    public final Gson gson;
    /**
     * Maps a network to its formats and then to the built config object. A format may map to null
     * (MESON native), and getAdapter returns that null as it is instead of rebuilding. A network
     * key may also hold a null placeholder left by getAdapter.
     */
    public final Map<AdSdk, Map<AdFormat, Object>> adapterCache;
    /**
     * Uses the same two-level layout for the mediation-format objects built by
     * createFormatAdapter. Null values are stored here the same way.
     */
    public final Map<AdSdk, Map<AdFormat, MediationFormatConfig>> formatAdapterCache;

    /**
     * Holds one adapter config per format, built from the "adapters" array. resolveAdSdk reads it
     * to match adapter names to networks.
     */
    public final Map<AdFormat, RefAdapterConfigDetails> adapterConfigs;

    /**
     * Holds per-network arrays of version entries, keyed by lower-case network name.
     * isVersionSupported reads them, and applyAdSupport hands them to AdapterRegistry.
     */
    public JSONObject nativeAdSupport;
    /**
     * Holds per-network enable flags, keyed by lower-case network name. A network with no key
     * counts as enabled.
     */
    public JSONObject adSupport;
    public AdSizeConfig initHelper;
    /**
     * Starts true. updateNoNativeAdSupport recomputes it, setting it true when the native support
     * data is null or has no keys.
     */
    public boolean noNativeAdSupport;

    public SplConfig splConfig;

    public AdapterManager() {
        gson = new GsonBuilder().create();
        adapterCache = new HashMap<>();
        formatAdapterCache = new HashMap<>();
        adapterConfigs = new HashMap<>();
        noNativeAdSupport = true;
        // Both support objects must be loaded before applyAdSupport hands them to AdapterRegistry,
        // and before updateNoNativeAdSupport reads nativeAdSupport.
        loadNativeAdSupport();
        loadAdSupport();
        loadAdapterConfigs();
        // The flag passed here is still the true set above, because updateNoNativeAdSupport only
        // runs on the next line.
        applyAdSupport(noNativeAdSupport);
        updateNoNativeAdSupport();
        initHelper();
        loadSpl();
    }

    public static AdapterManager getInstance() {
        // The first check skips the lock once the instance exists. The second check, made under
        // the lock, stops two threads that both saw null from each building a manager.
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new AdapterManager();
                }
            }
        }
        return instance;
    }

    public long getRetentionMillis() {
        // Converts a day count to milliseconds at 24*60*60*1000 = 86,400,000 per day, so 7 gives
        // 604,800,000.
        return SdkHolder.INSTANCE.getBlockListConfig().getAnaMaxOffset() * 24 * 60 * 60 * 1000L;
    }

    public AdSdk resolveAdSdk(AdSdk adSdk, String adapter, AdFormat format) {
        // TextUtils.isEmpty is true for both null and "", so a missing adapter name resolves to
        // NONE before any lookup.
        if (TextUtils.isEmpty(adapter)) {
            return AdSdk.NONE;
        }

        if (adapterConfigs.containsKey(format)) {
            AdSdk sdk = adapterConfigs.get(format).getAdSdkByAdapterName(adapter);
            // ADMOB and GAM are treated as one family. If the caller says ADMOB and the name maps
            // to GAM, or the reverse, the caller's value wins. For example, (ADMOB, name mapped to
            // GAM) gives ADMOB, while (ADMOB, name mapped to APPLOVIN) gives APPLOVIN.
            if (adSdk == AdSdk.ADMOB && sdk == AdSdk.GAM) {
                return adSdk;
            }
            else if (adSdk == AdSdk.GAM && sdk == AdSdk.ADMOB) {
                return adSdk;
            }
            // Any other result of getAdSdkByAdapterName is returned unchanged.
            return sdk;
        }
        // No adapter config exists for this format, so the name can't be matched to any network.
        return AdSdk.NONE;
    }


    /**
     * Builds the config object for a network and format pair and caches it. Returns null for any
     * pair without a case below. REWARDED_INTERSTITIAL exists only for ADMOB and GAM. A network
     * whose config classes are not in the build yet keeps its JSON network config.
     */
    public final Object createAdapter(AdSdk adSdk, AdFormat adFormat) {
        // Stays null only for MESON native, the one case that reaches the caching step without
        // building anything.
        Object adapter = null;
        switch (adSdk) {
            case ADMOB: {
                switch (adFormat) {
                    case INTERSTITIAL:
                        adapter = new AdMobInterstitialConfig(getNetworkConfig(AdSdk.ADMOB));
                        break;
                    case REWARDED_INTERSTITIAL:
                        adapter = new AdMobRewardedInterstitialConfig(getNetworkConfig(AdSdk.ADMOB));
                        break;
                    case REWARDED:
                        adapter = new AdMobGamRewardedConfig(getNetworkConfig(AdSdk.ADMOB));
                        break;
                    case BANNER:
                        adapter = new AdMobBannerConfig(getNetworkConfig(AdSdk.ADMOB));
                        break;
                    case NATIVE:
                        adapter = new AdMobNativeConfig(getNetworkConfig(AdSdk.ADMOB));
                        break;
                    default:
                        return null;
                }
                break;
            }

            case GAM: {
                switch (adFormat) {
                    case BANNER:
                        adapter = new GamBannerConfig(getNetworkConfig(AdSdk.GAM));
                        break;
                    case INTERSTITIAL:
                        adapter = new GamInterstitialConfig(getNetworkConfig(AdSdk.GAM));
                        break;
                    case REWARDED:
                        adapter = new AdMobGamRewardedConfig(getNetworkConfig(AdSdk.GAM));
                        break;
                    case REWARDED_INTERSTITIAL:
                        adapter = new AdMobRewardedInterstitialConfig(getNetworkConfig(AdSdk.GAM));
                        break;
                    case NATIVE:
                        adapter = new AdMobNativeConfig(getNetworkConfig(AdSdk.GAM));
                        break;
                    default:
                        return null;
                }
                break;
            }

            // MAX uses the AppLovin adapters
            case MAX:
            // For MAX, the object is still built from the APPLOVIN network config but cached under
            // the MAX key. MAX and APPLOVIN therefore hold separate instances.
            case APPLOVIN: {
                switch (adFormat) {
                    case BANNER:
                        adapter = new AppLovinBannerConfig(getNetworkConfig(AdSdk.APPLOVIN));
                        break;
                    case INTERSTITIAL:
                        adapter = new InterstitialConfig(getNetworkConfig(AdSdk.APPLOVIN));
                        break;
                    case REWARDED:
                        adapter = new AppLovinRewardedConfig(getNetworkConfig(AdSdk.APPLOVIN));
                        break;
                    case NATIVE:
                        // AppLovin native has no wrapper class here. The raw JSON network config
                        // itself is returned and cached.
                        adapter = getNetworkConfig(AdSdk.APPLOVIN);
                        break;
                    default:
                        return null;
                }
                break;
            }

            case INMOBI: {
                switch (adFormat) {
                    case BANNER:
                        adapter = new AdMobBannerObject(getNetworkConfig(AdSdk.INMOBI));
                        break;
                    case INTERSTITIAL:
                        adapter = new InMobiInterstitialConfig(getNetworkConfig(AdSdk.INMOBI));
                        break;
                    case REWARDED:
                        adapter = new InMobiRewardedConfig(getNetworkConfig(AdSdk.INMOBI));
                        break;
                    case NATIVE:
                        adapter = new InMobiConfig(getNetworkConfig(AdSdk.INMOBI));
                        break;
                    default:
                        return null;
                }
                break;
            }

            case MINTEGRAL: {
                switch (adFormat) {
                    case BANNER:
                        adapter = new MintegralBannerConfig(getNetworkConfig(AdSdk.MINTEGRAL));
                        break;
                    case INTERSTITIAL:
                        adapter = new MintegralInterstitialConfig(getNetworkConfig(AdSdk.MINTEGRAL));
                        break;
                    case REWARDED:
                        adapter = new MaxRewardedConfig(getNetworkConfig(AdSdk.MINTEGRAL));
                        break;
                    case NATIVE:
                        adapter = new MintegralNativeConfig(getNetworkConfig(AdSdk.MINTEGRAL));
                        break;
                    default:
                        return null;
                }
                break;
            }

            case UNITY: {
                switch (adFormat) {
                    case BANNER:
                        adapter = new UnityBannerConfig(getNetworkConfig(AdSdk.UNITY));
                        break;
                    case INTERSTITIAL:
                        adapter = new UnityInterstitialConfig(getNetworkConfig(AdSdk.UNITY));
                        break;
                    case REWARDED:
                        adapter = new UnityRewardedConfig(getNetworkConfig(AdSdk.UNITY));
                        break;
                    default:
                        return null;
                }
                break;
            }

            case VUNGLE: {
                switch (adFormat) {
                    case BANNER:
                        adapter = new BannerLoader(getNetworkConfig(AdSdk.VUNGLE));
                        break;
                    case INTERSTITIAL:
                        adapter = new InterstitialJsonParams(getNetworkConfig(AdSdk.VUNGLE));
                        break;
                    case REWARDED:
                        adapter = new VungleRewardedConfig(getNetworkConfig(AdSdk.VUNGLE));
                        break;
                    case NATIVE:
                        adapter = new VungleNativeAdapter(getNetworkConfig(AdSdk.VUNGLE));
                        break;
                    default:
                        return null;
                }
                break;
            }

            case PANGLE: {
                switch (adFormat) {
                    case BANNER:
                        adapter = new BannerConfigParser(getNetworkConfig(AdSdk.PANGLE));
                        break;
                    case INTERSTITIAL:
                        adapter = new InterstitialUrlConfig(getNetworkConfig(AdSdk.PANGLE));
                        break;
                    case REWARDED:
                        adapter = new RewardedUrlsConfig(getNetworkConfig(AdSdk.PANGLE));
                        break;
                    case NATIVE:
                        // As with AppLovin native, the raw JSON network config is cached directly.
                        adapter = getNetworkConfig(AdSdk.PANGLE);
                        break;
                    default:
                        return null;
                }
                break;
            }

            case PREBID: {
                switch (adFormat) {
                    case BANNER:
                        adapter = new PrebidBannerConfig(getNetworkConfig(AdSdk.PREBID));
                        break;
                    case INTERSTITIAL:
                        adapter = new InterstitialJsonConfig(getNetworkConfig(AdSdk.PREBID));
                        break;
                    case REWARDED:
                        adapter = new RewardedConfig(getNetworkConfig(AdSdk.PREBID));
                        break;
                    case NATIVE:
                        adapter = new AdDetailsConfig(getNetworkConfig(AdSdk.PREBID), "native");
                        break;
                    default:
                        return null;
                }
                break;
            }
            case MESON: {
                switch (adFormat) {
                    case BANNER:
                        adapter = new MesonBannerConfig(getNetworkConfig(AdSdk.MESON));
                        break;
                    case INTERSTITIAL:
                        // MESON interstitial and rewarded both cache the same raw JSON network
                        // config, not a wrapper.
                        adapter = getNetworkConfig(AdSdk.MESON);
                        break;
                    case REWARDED:
                        adapter = getNetworkConfig(AdSdk.MESON);
                        break;
                    case NATIVE:
                        // no native adapter; a null entry is cached
                        break;
                    default:
                        return null;
                }
                break;
            }

            case IRONSOURCE: {
                switch (adFormat) {
                    case BANNER:
                        adapter = new IronSourceBannerAd(getNetworkConfig(AdSdk.IRONSOURCE));
                        break;
                    case INTERSTITIAL:
                        adapter = new IronSourceInterstitialConfig(getNetworkConfig(AdSdk.IRONSOURCE));
                        break;
                    case REWARDED:
                        adapter = new RewardedSettings(getNetworkConfig(AdSdk.IRONSOURCE));
                        break;
                    default:
                        return null;
                }
                break;
            }

            case FYBER: {
                switch (adFormat) {
                    case BANNER:
                        adapter = new FyberBannerConfig(getNetworkConfig(AdSdk.FYBER));
                        break;
                    case INTERSTITIAL:
                        adapter = new InterstitialVerifyConfig(getNetworkConfig(AdSdk.FYBER));
                        break;
                    case REWARDED:
                        adapter = new RewardedAdConfig(getNetworkConfig(AdSdk.FYBER));
                        break;
                    default:
                        return null;
                }
                break;
            }

            case CHARTBOOST: {
                switch (adFormat) {
                    case BANNER:
                        adapter = new BannerConfig(getNetworkConfig(AdSdk.CHARTBOOST));
                        break;
                    case INTERSTITIAL:
                        adapter = new InterstitialAdJson(getNetworkConfig(AdSdk.CHARTBOOST));
                        break;
                    case REWARDED:
                        adapter = new ChartboostRewardedConfig(getNetworkConfig(AdSdk.CHARTBOOST));
                        break;
                    default:
                        return null;
                }
                break;
            }

            case ADCOLONY: {
                switch (adFormat) {
                    case BANNER:
                        adapter = new AdNetworkConfig(getNetworkConfig(AdSdk.ADCOLONY));
                        break;
                    case INTERSTITIAL:
                        // The same class serves interstitial and rewarded. The only difference is
                        // the string passed beside the config.
                        adapter = new AdConfigParser(getNetworkConfig(AdSdk.ADCOLONY), "interstitial");
                        break;
                    case REWARDED:
                        adapter = new AdConfigParser(getNetworkConfig(AdSdk.ADCOLONY), "rewarded");
                        break;
                    default:
                        return null;
                }
                break;
            }

            case BIGO_ADS: {
                switch (adFormat) {
                    case BANNER:
                        adapter = new BigoBannerConfig(getNetworkConfig(AdSdk.BIGO_ADS));
                        break;
                    case INTERSTITIAL:
                        adapter = new BigoInterstitialConfig(getNetworkConfig(AdSdk.BIGO_ADS));
                        break;
                    case REWARDED:
                        adapter = new RewardedJsonConfig(getNetworkConfig(AdSdk.BIGO_ADS));
                        break;
                    case NATIVE:
                        adapter = new LandingPageConfig(getNetworkConfig(AdSdk.BIGO_ADS));
                        break;
                    default:
                        return null;
                }
                break;
            }

            case AMAZON: {
                switch (adFormat) {
                    case BANNER:
                        adapter = new AdConfigHolder(getNetworkConfig(AdSdk.AMAZON), "banner");
                        break;
                    default:
                        return null;
                }
                break;
            }

            case FACEBOOK: {
                switch (adFormat) {
                    case BANNER:
                        adapter = new FviewConfigParser(getNetworkConfig(AdSdk.FACEBOOK));
                        break;
                    case INTERSTITIAL:
                        adapter = new FacebookInterstitialConfig(getNetworkConfig(AdSdk.FACEBOOK));
                        break;
                    case REWARDED:
                        adapter = new FacebookRewardedConfig(getNetworkConfig(AdSdk.FACEBOOK));
                        break;
                    case NATIVE:
                        adapter = new NativeAdConfig(getNetworkConfig(AdSdk.FACEBOOK));
                        break;
                    default:
                        return null;
                }
                break;
            }

            case YANDEX: {
                switch (adFormat) {
                    case BANNER:
                        adapter = new BannerJsonAd(getNetworkConfig(AdSdk.YANDEX));
                        break;
                    case INTERSTITIAL:
                        adapter = new AdditionalDataConfig(getNetworkConfig(AdSdk.YANDEX));
                        break;
                    case REWARDED:
                        adapter = new YandexRewardedConfig(getNetworkConfig(AdSdk.YANDEX));
                        break;
                    default:
                        return null;
                }
                break;
            }

            case MYTARGET: {
                switch (adFormat) {
                    case BANNER:
                        adapter = new BannerJsonConfig(getNetworkConfig(AdSdk.MYTARGET));
                        break;
                    case INTERSTITIAL:
                        adapter = new InterstitialWebViewConfig(getNetworkConfig(AdSdk.MYTARGET));
                        break;
                    case REWARDED:
                        adapter = new MyTargetRewardedConfig(getNetworkConfig(AdSdk.MYTARGET));
                        break;
                    case NATIVE:
                        adapter = new MyTargetNativeConfig(getNetworkConfig(AdSdk.MYTARGET));
                        break;
                    default:
                        return null;
                }
                break;
            }

            case MOLOCO: {
                switch (adFormat) {
                    case REWARDED:
                        adapter = new LegacyAdConfig(getNetworkConfig(AdSdk.MOLOCO), "rewarded");
                        break;
                    default:
                        return null;
                }
                break;
            }
            case BID_MACHINE: {
                switch (adFormat) {
                    case BANNER:
                    case INTERSTITIAL:
                    case NATIVE:
                        // BANNER, INTERSTITIAL and NATIVE share one class, told apart by the
                        // lower-cased enum name. For example, INTERSTITIAL is passed as
                        // "interstitial".
                        adapter = new BidMachineFormatConfig(getNetworkConfig(AdSdk.BID_MACHINE), adFormat.name().toLowerCase());
                        break;
                    case REWARDED:
                        adapter = new RewardedPollerConfig(getNetworkConfig(AdSdk.BID_MACHINE));
                        break;
                    default:
                        return null;
                }
                break;
            }
            // Networks with no case here return null without touching the cache, so each later
            // getAdapter call for them runs this switch again.
            default:
                return null;
        }
        // Creates the inner map on first use for this network. It replaces the null placeholder
        // that getAdapter may have stored under the key.
        if (adapterCache.get(adSdk) == null) {
            adapterCache.put(adSdk, new HashMap<>());
        }
        // Caching happens only after a case finishes without returning. The next getAdapter call
        // for this pair gets this same object until reload clears the cache.
        adapterCache.get(adSdk).put(adFormat, adapter);

        return adapter;
    }

    public final JSONObject getNetworkConfig(AdSdk adSdk) {
        // Returns the raw per-network JSON that every config object in createAdapter is built
        // from.
        return SdkHolder.INSTANCE.getSdkConfig().getAdSdkConfig(adSdk);
    }

    public void setMismatchListener(AdapterMismatchListener adapterMismatchListener) {
        AdapterRegistry.INSTANCE.setMismatchListener(adapterMismatchListener);
    }

    public final void applyAdSupport(boolean filterOnly) {
        // Must run after loadNativeAdSupport and loadAdSupport so the registry receives the
        // current support objects.
        AdapterRegistry.INSTANCE.init(nativeAdSupport, adSupport, filterOnly);
    }

    public String getAdapterVersion(AdSdk adSdk) {
        // isVersionSupported compares this value against each entry's ad_ver as the installed
        // adapter version.
        return AdapterRegistry.INSTANCE.getVersion(adSdk);
    }

    public AdSizeConfig getInitHelper() {
        return initHelper;
    }

    /**
     * Unlike createAdapter, the class chosen depends only on the format. The network only selects
     * which mediation settings are passed in.
     */
    public final MediationFormatConfig createFormatAdapter(AdSdk adSdk, AdFormat adFormat) {
        MediationFormatConfig adapter = null;
        switch (adFormat) {
            case BANNER:
                adapter = new BannerAdConfig(getNetworkSettings(adSdk));
                break;
            case INTERSTITIAL:
                adapter = new InterstitialMediationConfig(getNetworkSettings(adSdk));
                break;
            case REWARDED:
            // REWARDED_INTERSTITIAL shares the rewarded mediation config class.
            case REWARDED_INTERSTITIAL:
                adapter = new MediationRewardedConfig(getNetworkSettings(adSdk));
                break;
            case NATIVE:
                adapter = new NativeAdPayload(getNetworkSettings(adSdk));
                break;
        }
        // Any format not listed above leaves adapter null, and that null is still cached here.
        // Later lookups then return null without rebuilding.
        if (formatAdapterCache.get(adSdk) == null) {
            formatAdapterCache.put(adSdk, new HashMap<>());
        }
        formatAdapterCache.get(adSdk).put(adFormat, adapter);
        return adapter;
    }

    public int getMaxStats() {
        // Reads the integer setting "dp_max_stats", passing 5 to the holder as the fallback.
        return SdkHolder.INSTANCE.getSdkConfigHolder().getInt("dp_max_stats", 5);
    }

    public Object getAdapter(AdSdk adSdk, AdFormat adFormat) {
        // Registers the network with a null map so the key exists. The null is then treated as a
        // miss, and createAdapter builds the real inner map.
        if (!adapterCache.containsKey(adSdk)) {
            adapterCache.put(adSdk, null);
        }
        Map<AdFormat, Object> defaultAdFormatMap = adapterCache.get(adSdk);
        if (defaultAdFormatMap != null) {
            // Uses containsKey instead of a null check, so a cached null such as MESON native is
            // returned rather than rebuilt.
            if (defaultAdFormatMap.containsKey(adFormat)) {
                return adapterCache.get(adSdk).get(adFormat);
            }
        }
        return createAdapter(adSdk, adFormat);
    }

    public final JSONObject getNetworkSettings(AdSdk adSdk) {
        // Returns the mediation settings for the network, a different source from
        // getNetworkConfig. It feeds createFormatAdapter.
        return SdkHolder.INSTANCE.getSdkConfig().getMediationConfig(adSdk);
    }

    public MediationFormatConfig getFormatAdapter(AdSdk adSdk, AdFormat adFormat) {
        // Same placeholder step as getAdapter: a null map counts as a miss, and
        // createFormatAdapter replaces it.
        if (!formatAdapterCache.containsKey(adSdk)) {
            formatAdapterCache.put(adSdk, null);
        }
        Map<AdFormat, MediationFormatConfig> defaultAdFormatMap = formatAdapterCache.get(adSdk);
        if (defaultAdFormatMap != null) {
            if (defaultAdFormatMap.containsKey(adFormat)) {
                return formatAdapterCache.get(adSdk).get(adFormat);
            }
        }
        return createFormatAdapter(adSdk, adFormat);
    }

    public boolean isNetworkEnabled(AdSdk adSdk) {
        // With no support object, every network counts as disabled. With an empty object, the
        // fallback in loadAdSupport, every network counts as enabled because the default passed to
        // optBoolean is true.
        if (adSupport == null) {
            return false;
        }
        return adSupport.optBoolean(adSdk.getLowerCaseName(), true);
    }

    public Pattern getSplPattern() {
        // splConfig is created by loadSpl in the constructor, so it is set once the manager
        // exists.
        return splConfig.getPattern();
    }

    public boolean isVersionSupported(AdSdk adSdk, AdFormat adFormat) {
        // A disabled network returns false without sending a report, and the message is logged
        // only in debug mode.
        if (!isNetworkEnabled(adSdk)) {
            if (SdkManager.INSTANCE.isDebugEnabled()) {
                SdkLogger.logSevere("Ad Network[" + adSdk.getDisplayName() + "+ Ad Format[" + adFormat + "] is disabled!");
            }
            return false;
        }
        // A network with no array under its lower-case name is unsupported. This early return also
        // skips the report below.
        JSONArray configs = nativeAdSupport.optJSONArray(adSdk.getLowerCaseName());
        if (configs == null) {
            return false;
        }

        boolean validForCache = false;

        String currentAdapterVersion = getAdapterVersion(adSdk);
        // Scans entries in order and stops at the first one that passes both version checks. Array
        // elements that are not JSON objects are skipped.
        for (int i = 0; i < configs.length(); i++) {
            JSONObject configPerSdk = configs.optJSONObject(i);
            if (configPerSdk != null) {
                // A missing ad_ver defaults to "99999". The entry passes this step when
                // compareVersions(ad_ver, installed adapter version) is zero or positive.
                String configAdVersion = configPerSdk.optString("ad_ver", "99999");
                if (VersionAndMathUtils.compareVersions(configAdVersion, currentAdapterVersion) >= 0) {
                    String configSdkVersion = configPerSdk.optString("sdk_ver", "99999");
                    // This is the SDK's own version string, checked against the entry's sdk_ver,
                    // which defaults to "99999". The entry passes when compareVersions("2.19.2",
                    // sdk_ver) is zero or positive.
                    String mobbinVersion = "2.19.2";
                    if (VersionAndMathUtils.compareVersions(mobbinVersion, configSdkVersion) >= 0) {
                        validForCache = true;
                        break;
                    }
                }
            }
        }

        // No entry matched. The report is built on an AdPayload created with an empty string and
        // this format, and it carries both versions, the init state and whether adapter configs
        // loaded.
        if (!validForCache) {
            AdPayload adPayload = new AdPayload("", adSdk);
            adPayload.setParentAdFormat(adFormat);
            ImpressionReporter.reportWithInfo(
                    ErrorType.AD_NETWORK_NOT_SUPPORTED, "Do not support Ad Network: " + adSdk.getDisplayName()
                            + "\nWith Version: " + currentAdapterVersion + "\nOn AH Version: " + "2.19.2" + "\nAd Format: " + adFormat
                            + "\n Is Initialization Done: " + SdkManager.INSTANCE.getInitializing()
                            + "\n Adapter Loaded? " + getInstance().hasAdapterConfigs(), adPayload);

            if (SdkManager.INSTANCE.isDebugEnabled()) {
                SdkLogger.logSevere("Version of Ad Network[" + adSdk.getDisplayName() + "+ Ad Format[" + adFormat + "] is not supported!");
            }
            return false;
        }
        return true;
    }


    public final void initHelper() {
        // Created once; later calls reuse the same object.
        if (initHelper == null) {
            initHelper = new AdSizeConfig();
        }
        // Sizes load on every call, so reload refreshes them into the existing object.
        initHelper.loadSizes();
    }

    public final void loadAdSupport() {
        try {
            // Any exception leaves an empty object instead, so isNetworkEnabled treats every
            // network as enabled rather than failing.
            adSupport = SdkHolder.INSTANCE.getSdkConfigHolder().getJsonObject("ad_supported");
        } catch (Exception e) {
            adSupport = new JSONObject();
            SdkLogger.logException(e);
        }
    }

    public final void loadAdapterConfigs() {
        try {
            JSONArray jsonArray = SdkHolder.INSTANCE.getSdkConfigHolder().getJsonArray("adapters");
            // Each element is parsed by Gson from its string form and keyed by its own format. A
            // later element with the same format replaces an earlier one.
            for (int i = 0; i < jsonArray.length(); i++) {
                RefAdapterConfigDetails config = gson.fromJson(jsonArray.get(i).toString(), RefAdapterConfigDetails.class);
                adapterConfigs.put(config.getAdFormat(), config);
            }
        } catch (JSONException e) {
            // Configs stored before the exception stay in place. The map is never cleared here, so
            // after reload a format missing from the new array keeps its old entry.
            SdkLogger.logException(e);
        }

    }

    public final void loadNativeAdSupport() {
        try {
            // Any exception leaves an empty object. updateNoNativeAdSupport then counts it as no
            // native support, and isVersionSupported finds no array for any network.
            nativeAdSupport = SdkHolder.INSTANCE.getSdkConfigHolder().getJsonObject("native_ad_support");
        } catch (Exception e) {
            nativeAdSupport = new JSONObject();
            SdkLogger.logException(e);
        }
    }

    public final void loadSpl() {
        // Created once. load runs on every call with the current "spl" array, so reload refreshes
        // the same object.
        if (splConfig == null) {
            splConfig = new SplConfig();
        }
        splConfig.load(SdkHolder.INSTANCE.getSdkConfigHolder().getJsonArray("spl"));
    }

    public boolean hasAdapterConfigs() {
        // True once at least one adapter config has been stored by loadAdapterConfigs.
        return adapterConfigs.size() > 0;
    }

    public void reload() {
        // Both object caches are emptied first, so later lookups rebuild objects from the reloaded
        // config. adapterConfigs is not cleared here.
        adapterCache.clear();
        formatAdapterCache.clear();
        loadNativeAdSupport();
        loadAdSupport();
        loadAdapterConfigs();
        // Passes the flag as last computed; reload itself doesn't call updateNoNativeAdSupport.
        applyAdSupport(noNativeAdSupport);
        initHelper();
        loadSpl();
    }

    public long getTimeoutMillis() {
        // Converts hours to milliseconds at 60*60*1000 = 3,600,000 per hour, so 2 gives 7,200,000.
        return SdkHolder.INSTANCE.getBlockListConfig().getScTimeout() * 60 * 60 * 1000L;
    }

    public final void updateNoNativeAdSupport() {
        // length() counts keys, so an empty object sets the flag the same way null does.
        noNativeAdSupport = nativeAdSupport == null || nativeAdSupport.length() < 1;
    }

}

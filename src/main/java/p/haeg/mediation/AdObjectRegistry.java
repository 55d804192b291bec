/*
 * Keeps one map per ad format from weakly held ad objects to hook wrappers of type T, so a wrapper
 * can be found later by its ad object or by the ad unit id it reports. Callers add entries with
 * putAd, read them through getAd, getAdResult and getAdResultByUnitId, trigger a wrapper's showAd
 * through notifyAdUsed, and drop them per object with releaseAd or all at once with releaseAllAds.
 * Lookups scan a ConcurrentHashMap's entry set and compare referents with equals, because
 * WeakReference keys compare by reference identity, not by the ad they hold. The five maps are
 * public shared state, and the bulk passes lock on the class object, so every registry instance
 * shares one lock.
 */
package p.haeg.mediation;

import android.view.ViewGroup;

import com.appharbr.sdk.engine.AdResult;
import com.appharbr.sdk.engine.AdStateResult;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AdObjectRegistry<T extends DirectAdHook> {
    /**
     * A key can outlive its ad. Once the referent is collected, lookups skip the entry, and in
     * this class only releaseAdFor and releaseAds remove it.
     */
    public final Map<WeakReference<Object>, T> bannerAds = new ConcurrentHashMap<>();
    public final Map<WeakReference<Object>, T> interstitialAds = new ConcurrentHashMap<>();
    public final Map<WeakReference<Object>, T> rewardedAds = new ConcurrentHashMap<>();
    public final Map<WeakReference<Object>, T> nativeAds = new ConcurrentHashMap<>();
    public final Map<WeakReference<Object>, T> rewardedInterstitialAds = new ConcurrentHashMap<>();

    /**
     * Falls back to an AdResult in state UNKNOWN when the format has no map or no live entry
     * equals adObject. Otherwise it returns the wrapper's last recorded result.
     */
    public AdResult getAdResult(Object adObject, AdFormat adFormat) {
        Map<WeakReference<Object>, T> adsMap = getAdsByFormat(adFormat);
        if (adsMap != null) {
            T adWrapper = findAd(adsMap, adObject);
            if (adWrapper != null) {
                return adWrapper.getLastResult();
            }
        }
        return new AdResult(AdStateResult.UNKNOWN);
    }

    public final Map<WeakReference<Object>, T> getAdsByFormat(AdFormat adFormat) {
        // A null format returns null instead of throwing from the switch, and callers such as
        // notifyAdUsed treat null as nothing to do.
        if (adFormat == null) return null;
        switch (adFormat) {
            case BANNER:
                return bannerAds;
            case INTERSTITIAL:
                return interstitialAds;
            case REWARDED:
                return rewardedAds;
            case REWARDED_INTERSTITIAL:
                return rewardedInterstitialAds;
            case NATIVE:
                return nativeAds;
            default:
                return null;
        }
    }

    /**
     * Picks the map the same way getAdsByFormat does, but a null format throws
     * NullPointerException from the switch, so only adObject is guarded.
     */
    public T getAd(AdFormat format, Object adObject) {
        if (adObject == null) return null;

        Map<WeakReference<Object>, T> adMap;
        switch (format) {
            case BANNER:
                adMap = bannerAds;
                break;
            case INTERSTITIAL:
                adMap = interstitialAds;
                break;
            case REWARDED:
                adMap = rewardedAds;
                break;
            case REWARDED_INTERSTITIAL:
                adMap = rewardedInterstitialAds;
                break;
            case NATIVE:
                adMap = nativeAds;
                break;
            default:
                return null;
        }

        return findAd(adMap, adObject);
    }

    public final T findAd(Map<WeakReference<Object>, T> adMap, Object obj) {
        for (Map.Entry<WeakReference<Object>, T> entry : adMap.entrySet()) {
            // Keys whose referent has been collected are skipped. The first live referent equal to
            // obj wins, and a ConcurrentHashMap iterates in no fixed order, so an object
            // registered twice can resolve to either entry.
            if (entry.getKey() != null && entry.getKey().get() != null && entry.getKey().get().equals(obj)) {
                return entry.getValue();
            }
        }
        return null;
    }

    public final T findAdByUnitId(Map<WeakReference<Object>, T> adMap, String adUnitId) {
        for (Map.Entry<WeakReference<Object>, T> entry : adMap.entrySet()) {
            WeakReference<Object> keyRef = entry.getKey();
            // adUnitId must be non-null because equals is called on it, while a wrapper's null
            // unit id simply fails to match. Entries whose ad has been collected are skipped even
            // when the unit id matches.
            boolean matches = adUnitId.equals(entry.getValue().getAdUnitId());
            if (keyRef != null && keyRef.get() != null && matches) {
                return entry.getValue();
            }
        }
        return null;
    }

    public void destroyAllAds() {
        // Locking on the class object keeps destroy and release passes from any registry instance
        // from overlapping. Single lookups and puts do not take this lock.
        synchronized (AdObjectRegistry.class) {
            destroyAds(bannerAds);
            destroyAds(interstitialAds);
            destroyAds(rewardedAds);
            destroyAds(nativeAds);
            destroyAds(rewardedInterstitialAds);
        }
    }

    /**
     * Each call wraps obj in a new WeakReference, so registering the same object twice gives two
     * entries rather than replacing the first. Formats outside these five are ignored, and a null
     * format throws from the switch.
     */
    public void putAd(AdFormat format, Object obj, T adWrapper) {
        Map<WeakReference<Object>, T> adMap;
        switch (format) {
            case BANNER:
                adMap = bannerAds;
                adMap.put(new WeakReference<>(obj), adWrapper);
                break;
            case INTERSTITIAL:
                adMap = interstitialAds;
                adMap.put(new WeakReference<>(obj), adWrapper);
                break;
            case REWARDED:
                adMap = rewardedAds;
                adMap.put(new WeakReference<>(obj), adWrapper);
                break;
            case REWARDED_INTERSTITIAL:
                adMap = rewardedInterstitialAds;
                adMap.put(new WeakReference<>(obj), adWrapper);
                break;
            case NATIVE:
                adMap = nativeAds;
                adMap.put(new WeakReference<>(obj), adWrapper);
                break;
        }
    }

    public void notifyAdUsed(String adUnitId, AdFormat adFormat) {
        Map<WeakReference<Object>, T> adsMap = getAdsByFormat(adFormat);
        if (adsMap == null) return;

        T adWrapper = findAdByUnitId(adsMap, adUnitId);
        if (adWrapper != null) {
            adWrapper.showAd();
        }
    }

    /**
     * Each view is treated as a banner ad object. A view registered under BANNER has its wrapper
     * released and its entry removed, and an unregistered view is a no-op.
     */
    public void updateBannerViews(List<ViewGroup> bannerViews) {
        for (int i = 0; i < bannerViews.size(); i++) {
            ViewGroup viewGroup = bannerViews.get(i);
            releaseAd(AdFormat.BANNER, viewGroup);
        }
    }

    public final void destroyAds(Map<WeakReference<Object>, T> adMap) {
        for (Map.Entry<WeakReference<Object>, T> entry : adMap.entrySet()) {
            // Calls loadAd and then refreshAd on every wrapper without removing any entry, so the
            // maps keep the same entries afterwards.
            entry.getValue().loadAd();
            entry.getValue().refreshAd();
        }
    }

    /**
     * Uses the same UNKNOWN fallback as getAdResult but matches by unit id. A null adUnitId throws
     * inside findAdByUnitId whenever the chosen map holds any entry.
     */
    public AdResult getAdResultByUnitId(String adUnitId, AdFormat adFormat) {
        Map<WeakReference<Object>, T> adsMap = getAdsByFormat(adFormat);
        if (adsMap != null) {
            T adWrapper = findAdByUnitId(adsMap, adUnitId);
            if (adWrapper != null) {
                return adWrapper.getLastResult();
            }
        }
        return new AdResult(AdStateResult.UNKNOWN);
    }

    public void releaseAllAds() {
        synchronized (AdObjectRegistry.class) {
            releaseAds(bannerAds);
            releaseAds(interstitialAds);
            releaseAds(nativeAds);
            releaseAds(rewardedAds);
            releaseAds(rewardedInterstitialAds);
        }
    }

    public void releaseAd(AdFormat format, Object adObject) {
        // A null object returns before the switch, but a null format still throws.
        if (adObject == null) return;

        Map<WeakReference<Object>, T> adMap;
        switch (format) {
            case BANNER:
                adMap = bannerAds;
                break;
            case INTERSTITIAL:
                adMap = interstitialAds;
                break;
            case REWARDED:
                adMap = rewardedAds;
                break;
            case REWARDED_INTERSTITIAL:
                adMap = rewardedInterstitialAds;
                break;
            case NATIVE:
                adMap = nativeAds;
                break;
            default:
                return;
        }

        releaseAdFor(adMap, adObject);
    }

    public final void releaseAds(Map<WeakReference<Object>, T> adMap) {
        // Every wrapper gets releaseResources before the map is emptied, including wrappers whose
        // ad has already been collected.
        for (Map.Entry<WeakReference<Object>, T> entry : adMap.entrySet()) {
            entry.getValue().releaseResources();
        }
        adMap.clear();
    }

    public final void releaseAdFor(Map<WeakReference<Object>, T> adMap, Object obj) {
        WeakReference<Object> keyToRemove = null;
        for (Map.Entry<WeakReference<Object>, T> entry : adMap.entrySet()) {
            // Stops at the first match, so when an object was registered twice, each call releases
            // only one of its entries.
            if (entry.getKey() != null && entry.getKey().get() != null && entry.getKey().get().equals(obj)) {
                entry.getValue().releaseResources();
                keyToRemove = entry.getKey();
                break;
            }
        }

        if (keyToRemove != null) {
            // The key is cleared before removal, and remove still finds it because WeakReference
            // keeps identity-based equals and hashCode, which do not depend on the referent.
            keyToRemove.clear();
            adMap.remove(keyToRemove);
        }
    }
}

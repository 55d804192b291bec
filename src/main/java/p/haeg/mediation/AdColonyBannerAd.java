/*
 * Holds one banner ad for AdSdk.ADCOLONY and answers the AbstractAdSpec queries from two sources.
 * The AdInfo2 passed in supplies ids, container, size and origin SDK. An AdColonyBannerData holder
 * built from that origin supplies creative id, URL and session id. The ad and container are held
 * only through weak references. onAdLoaded hands the ad reference to the holder, onReset clears
 * the holder, and releaseResources clears the ad reference and the AdInfo2.
 */
package p.haeg.mediation;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class AdColonyBannerAd extends AbstractAdSpec {

    @NonNull
    public final AdInfo2 adData;
    @NonNull
    public final AdColonyBannerData infoHolder;

    @Nullable
    public WeakReference<Object> adRef = null;
    @Nullable
    public WeakReference<ViewGroup> containerRef = null;

    public AdColonyBannerAd(@Nullable Object ad, @Nullable ViewGroup container, @NonNull AdInfo2 adData) {
        this.adRef = new WeakReference<>(ad);
        this.containerRef = new WeakReference<>(container);
        this.adData = adData;

        this.infoHolder = new AdColonyBannerData(adData.getSdkOrigin());
    }

    @Override
    public String resolveValue(Object value) {
        // Prefers the id that AdInfo2 picks for the configured and actual SDK pair; a null or
        // empty pick falls back to the holder's creative id. The pick is computed twice, once for
        // the test and once for the result.
        return !TextUtils.isEmpty(adData.pickIdForSdk(getConfiguredAdSdk(), getAdSdk()))
                ? adData.pickIdForSdk(getConfiguredAdSdk(), getAdSdk())
                : infoHolder.getCreativeId();
    }

    @Override
    public AdHolder getAdCallback() {
        return infoHolder;
    }


    @Override
    public void onActivityAttached(@NonNull Activity activity) {

    }

    @Override
    public void onReset() {
        infoHolder.clear();
    }

    @Override
    public String resolveJsonValue() {
        return infoHolder.getUrl();
    }

    @Override
    public AdSdk getAdSdk() {
        return AdSdk.ADCOLONY;
    }

    @Override
    public String getNetworkName() {
        return infoHolder.getAdSessionId();
    }

    @Override
    public String getAdUnitId() {
        return adData.getDefaultId();
    }

    @Override
    public String getPlacement() {
        return adData.getCreativeId();
    }

    @Nullable
    @Override
    public ViewGroup getContainer() {
        // Reads the ad object stored in AdInfo2 rather than containerRef; anything that is not a
        // ViewGroup, including null, yields null.
        return adData.getAdObjectRef() instanceof ViewGroup ? (ViewGroup) adData.getAdObjectRef() : null;
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public AdSizes getAdFormatConfig() {
        return adData.getOrCreateSize(AdFormat.BANNER);
    }

    @Override
    public AdSdk getConfiguredAdSdk() {
        return adData.getSdkOrigin();
    }

    @Override
    public void onAdLoaded(@Nullable Object ad) {
        // Passes the reference captured at construction, not the ad argument, so the holder tracks
        // the ad given to the constructor.
        infoHolder.setAdRef(adRef);
    }

    @Override
    public void releaseResources() {
        adRef.clear();
        adData.clear();
    }
}

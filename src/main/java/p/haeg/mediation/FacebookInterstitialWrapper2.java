/*
 * Wraps an interstitial ad weakly and builds its own FacebookAd helper from the provider's origin
 * SDK, the interstitial format and a fixed JSON object type. The helper acts as the ad callback
 * and supplies the placement fallback, request id and ad type. Ad-unit, placement and size queries
 * go to the provider. onAdLoaded hands the loaded instance to the helper, and releaseResources
 * releases the helper and clears the provider.
 */
package p.haeg.mediation;

import android.text.TextUtils;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class FacebookInterstitialWrapper2 extends AdBase implements AdInstanceProvider {

    public final FacebookAd facebookAd;
    public final AdInfo2 adProvider;

    public FacebookInterstitialWrapper2(Object fbInterstitialAd, AdInfo2 adProvider) {
        super();
        this.setViewRef(new WeakReference<>(fbInterstitialAd));
        this.adProvider = adProvider;
        this.facebookAd = new FacebookAd(adProvider.getSdkOrigin(), AdFormat.INTERSTITIAL, AdObjectType.FACEBOOK_INTERSTITIAL_JSON);
    }

    @Override
    public AdHolder getAdCallback() {
        return facebookAd;
    }

    @Override
    public void onReset() {
        facebookAd.clear();
    }

    @Override
    public String resolveValue(Object instance) {
        // The provider's pick for the configured SDK and this fixed SDK wins; when it is null or
        // empty the helper's placement id is used. On success the value returned is the one from
        // the second pickIdForSdk call.
        return !TextUtils.isEmpty(adProvider.pickIdForSdk(getConfiguredAdSdk(), getAdSdk())) ? adProvider.pickIdForSdk(getConfiguredAdSdk(), getAdSdk()) : facebookAd.getPlacementId();
    }

    @Override
    public AdFormatClass getAdInstance() {
        return AdFormatClass.INTERSTITIAL_AD_JSON;
    }

    @Override
    public String resolveJsonValue() {
        return null;
    }

    @Override
    public AdSdk getAdSdk() {
        return AdSdk.FACEBOOK;
    }

    @Override
    public String getNetworkName() {
        return facebookAd.getRequestId();
    }

    @Override
    public AdType getAdType() {
        return facebookAd.getAdType();
    }

    @Override
    public String getAdUnitId() {
        return adProvider.getDefaultId();
    }

    @Override
    public String getPlacement() {
        return adProvider.getCreativeId();
    }

    @Override
    public String getTemplate() {
        return null;
    }

    @Override
    public AdSizes getAdFormatConfig() {
        return adProvider.getOrCreateSize(AdFormat.INTERSTITIAL);
    }

    @Override
    public AdSdk getConfiguredAdSdk() {
        return adProvider.getSdkOrigin();
    }

    @Override
    public void onAdLoaded(Object instance) {
        facebookAd.setAdRef(new WeakReference<>(instance));
    }

    @Override
    public void releaseResources() {
        super.releaseResources();
        facebookAd.release();
        adProvider.clear();
    }

}

/*
 * Adapts a Mintegral rewarded ad to the verification base, holding the ad instance weakly. AdInfo2
 * answers for the unit id, creative id, size and container. A CampaignAdData built from the
 * MaxRewardedConfig answers for the tag id, request id, ad type and holder data, and keeps the
 * loaded ad reference. resolveValue uses the id AdInfo2 picks for the configured and Mintegral
 * SDKs. When that id is null or empty, it uses the campaign placement id.
 */
package p.haeg.mediation;

import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class MintegralRewardedWrapper extends AdBase implements AdInstanceProvider {

    public final AdInfo2 adInfo;
    public final CampaignAdData adHelper;

    public MintegralRewardedWrapper(Object instance, AdInfo2 adInfo, MaxRewardedConfig rewardedConfig) {
        super();
        setViewRef(new WeakReference<>(instance));
        this.adInfo = adInfo;
        adHelper = new CampaignAdData(rewardedConfig, adInfo.getSdkOrigin(), AdFormat.REWARDED, AdObjectType.MINTEGRAL_REWARDED_OBJECT);

    }

    @Override
    public String resolveValue(Object adObject) {
        // pickIdForSdk runs twice with the same arguments. For example, an empty pick for that SDK
        // pair yields adHelper's placement id.
        return !TextUtils.isEmpty(adInfo.pickIdForSdk(getConfiguredAdSdk(), getAdSdk()))
                ? adInfo.pickIdForSdk(getConfiguredAdSdk(), getAdSdk())
                : adHelper.getPlacementId();
    }


    @Override
    public AdHolder getAdCallback() {
        return adHelper;
    }

    @Override
    public void onReset() {
        adHelper.clear();
    }

    @Override
    public AdFormatClass getAdInstance() {
        return AdFormatClass.REWARDED_AD_JSON;
    }

    @Override
    public String resolveJsonValue() {
        return adHelper.getTagId();
    }

    @Override
    public AdSdk getAdSdk() {
        return AdSdk.MINTEGRAL;
    }

    @Override
    public String getNetworkName() {
        // The request id from the campaign data is what is reported as the network name.
        return adHelper.getRequestId();
    }

    @Override
    public AdType getAdType() {
        return adHelper.getAdType();
    }

    @Override
    public String getAdUnitId() {
        return adInfo.getDefaultId();
    }

    @Override
    public String getPlacement() {
        return adInfo.getCreativeId();
    }

    @Override
    public ViewGroup getContainer() {
        // Any stored ad object that is not a ViewGroup gives null here.
        return adInfo.getAdObjectRef() instanceof ViewGroup
                ? ((ViewGroup) adInfo.getAdObjectRef())
                : null;
    }

    @Override
    public String getTemplate() {
        return null;
    }

    @Override
    public AdSizes getAdFormatConfig() {
        return adInfo.getOrCreateSize(AdFormat.REWARDED);
    }

    @Override
    public AdSdk getConfiguredAdSdk() {
        return adInfo.getSdkOrigin();
    }

    @Override
    public void onAdLoaded(@Nullable Object adObject) {
        // The loaded object may be null, and the weak reference then holds null.
        adHelper.setAdRef(new WeakReference<>(adObject));
    }


    @Override
    public void releaseResources() {
        // The base release runs first, followed by releasing the campaign data and clearing the
        // AdInfo2.
        super.releaseResources();
        adHelper.release();
        adInfo.clear();
    }
}

// Stand-in for the mediation SDK's BidMachine network adapter: it loads BidMachine native ads for the mediation SDK.
package com.lanlevio.mediation.adapters;

import android.app.Activity;
import android.os.Bundle;

import com.lanlevio.mediation.MaxAdFormat;
import com.lanlevio.mediation.adapter.MaxAdapterError;
import com.lanlevio.mediation.adapter.MaxNativeAdAdapter;
import com.lanlevio.mediation.adapter.listeners.MaxNativeAdAdapterListener;
import com.lanlevio.mediation.adapter.parameters.MaxAdapterInitializationParameters;
import com.lanlevio.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.lanlevio.mediation.nativeAds.MaxNativeAd;
import com.lanlevio.sdk.AppLovinSdk;

import io.bidmachine.nativead.NativeAd;

/**
 * The placement's BidMachine native ad (the network placement the ad unit's creative names) fills the MAX native ad;
 * the load reports the ad's creative id.
 */
public class BidMachineMediationAdapter extends MediationAdapterBase implements MaxNativeAdAdapter {
    private NativeAd loadedNativeAd;

    public BidMachineMediationAdapter(AppLovinSdk sdk) {
        super(sdk);
    }

    @Override
    public String getAdapterVersion() {
        return "3.0.0.0";
    }

    @Override
    public String getSdkVersion() {
        return "3.0.0";
    }

    @Override
    public void initialize(MaxAdapterInitializationParameters parameters, Activity activity, OnCompletionListener onCompletionListener) {
        onCompletionListener.onCompletion(InitializationStatus.INITIALIZED_SUCCESS, null);
    }

    @Override
    public void loadNativeAd(MaxAdapterResponseParameters parameters, Activity activity, MaxNativeAdAdapterListener listener) {
        NativeAd ad = new NativeAd(getApplicationContext(), parameters.getThirdPartyAdPlacementId());
        if (!ad.load()) {
            listener.onNativeAdLoadFailed(MaxAdapterError.NO_FILL);
            return;
        }
        loadedNativeAd = ad;
        Bundle extraInfo = new Bundle();
        extraInfo.putString("creative_id", ad.getAuctionResult().getCreativeId());
        listener.onNativeAdLoaded(new MaxNativeAd(new MaxNativeAd.Builder().setAdFormat(MaxAdFormat.NATIVE)), extraInfo);
    }

    @Override
    public void onDestroy() {
        loadedNativeAd = null;
    }
}

/*
 * Wraps a loaded Facebook banner so it can be monitored. The constructor passes Facebook banner
 * features to the base class, then hands the loaded ad and its extra data to setupAd. prepareAd
 * puts the ad in a BannerWrapper, and onAdLoaded, after the base handling, attaches any WebView
 * found under the ad view to displayTracker. The wrapper holds the ad weakly, so a collected view
 * yields no container.
 */
package p.haeg.mediation;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.Collections;

/**
 * The Facebook banner's verifier, made by the registry's Facebook banner handler (FacebookBannerHandler) for a banner
 * Facebook filled: the loaded ad is Facebook's AdView; the web view its creative renders in is found in the view's tree
 * and tracked. Its wrapper answers from the ad's carrier (ids, size, mediator).
 */
public class FacebookBannerVerifier extends BaseFullscreenAdapter {

    public FacebookBannerVerifier(AdNetworkParams adNetworkParams) {
        // The sdk origin and default id for the features come from the mediator extra data; the
        // list of strings passed is empty.
        super(adNetworkParams, new AdFeaturesManager(new FeaturesParams(
                        adNetworkParams.getEventBus(),
                        adNetworkParams.getScope(),
                        AdSdk.FACEBOOK,
                        Collections.<String>emptyList(),
                        AdFormat.BANNER,
                        adNetworkParams.getMediatorExtraData().getSdkOrigin(),
                        adNetworkParams.getMediatorExtraData().getDefaultId(), null)),
                false
        );
        // This runs once super has received the features manager, and the two trailing arguments
        // are null.
        setupAd(adNetworkParams.getLoadedAd(), adNetworkParams.getMediatorExtraData(), null, null);
    }

    @Override
    public void prepareAd(Object ad, AdInfo2 adData) {
        adWrapper = new BannerWrapper(ad, adData);
    }

    @Override
    public void onAdLoaded(Object ad) {
        // The base handling runs first. The WebView search only happens when the ad is a View, so
        // other ad objects get no view attached.
        super.onAdLoaded(ad);
        if (ad instanceof View) {
            WebView webView = WebViewFinder.findWebViewIn((View) ad);
            // When no WebView is found, nothing is attached and the load still completes normally.
            if (webView != null) {
                displayTracker.attachView(webView);
            }
        }
    }

    /** The banner's AdView, held weakly, and its carrier. */
    public static class BannerWrapper extends AbstractAdSpec {
        public final WeakReference<Object> adRef;
        public final AdInfo2 adData;

        public BannerWrapper(Object ad, AdInfo2 adData) {
            this.adRef = new WeakReference<>(ad);
            this.adData = adData;
        }

        @Override
        public String resolveValue(Object o) {
            // TextUtils.isEmpty also covers null, so a missing or empty id both come back as null.
            String id = adData.pickIdForSdk(getConfiguredAdSdk(), getAdSdk());
            return TextUtils.isEmpty(id) ? null : id;
        }

        @Override
        public AdHolder getAdCallback() {
            return null;
        }

        @Override
        public void onActivityAttached(Activity activity) {
        }

        @Override
        public void onReset() {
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
            return null;
        }

        @Override
        public String getAdUnitId() {
            return adData.getDefaultId();
        }

        @Override
        public String getPlacement() {
            // The placement reported is the carrier's creative id.
            return adData.getCreativeId();
        }

        @Override
        public ViewGroup getContainer() {
            // Returns null once the ad has been collected, or when it is not a ViewGroup.
            return adRef.get() instanceof ViewGroup ? (ViewGroup) adRef.get() : null;
        }

        @Override
        public String getTemplate() {
            return null;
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
        public void onAdLoaded(Object ad) {
        }

        @Override
        public void releaseResources() {
            // After this call getContainer returns null, and adData is cleared as well.
            adRef.clear();
            adData.clear();
        }
    }
}

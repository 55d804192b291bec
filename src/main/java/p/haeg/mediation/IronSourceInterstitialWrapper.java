/*
 * Wraps an interstitial for AdSdk.IRONSOURCE and delegates creative-id lookup to an
 * InterstitialBidHolder. The holder is built from the resolver config, the SDK origin and the
 * config's "placement_id" value. On load, the holder gets a weak reference to the current activity
 * rather than the ad object; if there is no activity, nothing happens. onReset clears the holder
 * with clear(), while releaseResources uses clear2() and also clears the config.
 */
package p.haeg.mediation;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

    public class IronSourceInterstitialWrapper extends AdBase {

        public final AdInfo2 adConfig;
        public final InterstitialBidHolder adHelper;

        public IronSourceInterstitialWrapper(Object adObject, AdInfo2 adConfig, IronSourceInterstitialConfig adResolver) {
            setViewRef(new WeakReference<>(adObject));
            this.adConfig = adConfig;
            this.adHelper = new InterstitialBidHolder(adResolver, adConfig.getSdkOrigin(), AdFormat.INTERSTITIAL, adConfig.resolveAdId("placement_id"));
        }


        @Override
        public String resolveValue(Object adObject) {
            // The id comes from the holder's state, which onAdLoaded fills from the activity; the
            // argument is ignored.
            return adHelper.getCreativeId();
        }

        @Override
        public AdHolder<?> getAdCallback() {
            return adHelper;
        }

        @Override
        public void onReset() {
            adHelper.clear();
        }

        @Override
        public String resolveJsonValue() {
            return null;
        }

        @Override
        public AdSdk getAdSdk() {
            return AdSdk.IRONSOURCE;
        }

        @Override
        public String getNetworkName() {
            return null;
        }

        @Override
        public String getAdUnitId() {
            return adConfig.getDefaultId();
        }

        @Override
        public String getPlacement() {
            return adConfig.getCreativeId();
        }

        @Override
        public AdSizes getAdFormatConfig() {
            return adConfig.getOrCreateSize(AdFormat.INTERSTITIAL);
        }

        @Override
        public AdSdk getConfiguredAdSdk() {
            return adConfig.getSdkOrigin();
        }

        @Override
        public void onAdLoaded(Object object) {
            // Without an activity the holder is left untouched and keeps any earlier reference.
            if (getActivity() == null) {
                return;
            }
            adHelper.setAdRef(new WeakReference<>(getActivity()));
        }

        @Override
        public void releaseResources() {
            super.releaseResources();
            adHelper.clear2();
            adConfig.clear();
        }
    }

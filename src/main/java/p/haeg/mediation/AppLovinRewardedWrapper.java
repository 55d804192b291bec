/*
 * Adapts one rewarded ad to the AdBase and AdInstanceProvider contract by delegating to two
 * collaborators. Content lookups (creative id, JSON, ad type and the requiredNetwork field) go to
 * the AppLovinAdParser. Unit id, placement, size settings and configured SDK come from the
 * AdInfo2. The loaded ad is held only weakly: as the view reference set in the constructor, and as
 * the parser's ad reference set in onAdLoaded. releaseResources tears down the base, the parser
 * and the config together, whereas onReset clears only the parser.
 */
package p.haeg.mediation;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

    public class AppLovinRewardedWrapper extends AdBase implements AdInstanceProvider {

        public final AdInfo2 adConfig;
        public final AdFormatClass adHelper;
        public final AppLovinAdParser adSource;

        public AppLovinRewardedWrapper(Object adObject, AdInfo2 adConfig, AdFormatClass adHelper, AppLovinAdParser adSource) {
            setViewRef(new WeakReference<>(adObject));
            this.adConfig = adConfig;
            this.adHelper = adHelper;
            this.adSource = adSource;
        }


        /**
         * Ignores its argument and reads the creative id from the parser, which gets its ad
         * reference in onAdLoaded.
         */
        @Override
        public String resolveValue(Object obj) {
            return adSource.getCreativeId();
        }

        @Override
        public AdHolder getAdCallback() {
            return adSource;
        }

        @Override
        public String resolveJsonValue() {
            return adSource.getAdJson();
        }

        @Override
        public AdSdk getAdSdk() {
            return AdSdk.APPLOVIN;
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

        /**
         * Size settings are always looked up under the fixed rewarded format.
         */
        @Override
        public AdSizes getAdFormatConfig() {
            return adConfig.getOrCreateSize(AdFormat.REWARDED);
        }

        /**
         * The template comes from the parser's requiredNetwork field, not from the config.
         */
        @Override
        public String getTemplate() {
            return adSource.requiredNetwork;
        }

        @Override
        public AdSdk getConfiguredAdSdk() {
            return adConfig.getSdkOrigin();
        }

        @Override
        public AdType getAdType() {
            return adSource.getAdType();
        }

        @Override
        public void onAdLoaded(Object object) {
            adSource.setAdRef(new WeakReference<>(object));
        }

        /**
         * Unlike onReset, this also releases the parser and clears the shared config after the
         * base teardown.
         */
        @Override
        public void releaseResources() {
            super.releaseResources();
            adSource.release();
            adConfig.clear();
        }

        @Override
        public void onReset() {
            adSource.clear();
        }

        @Override
        public AdFormatClass getAdInstance() {
            return adHelper;
        }
    }

package p.haeg.mediation;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

    public class ChartboostAdapterFactory {
        /**
         * The config always comes from the rewarded entry. The ad's CreativeAdData becomes the
         * params' ad holder before an adapter is built. VAST is checked before JSON, and
         * the default adapter takes the rest.
         */
        public AdEventListener createAdapter(AdNetworkParams adNetworkParams) {

            ChartboostRewardedConfig adConfig = (ChartboostRewardedConfig) AdapterManager.getInstance().getAdapter(AdSdk.CHARTBOOST, AdFormat.REWARDED);
            CreativeAdData ad = new CreativeAdData(adConfig);
            ad.setAdRef(new WeakReference<>(adNetworkParams.getLoadedAd()));
            adNetworkParams.setAdHolder(ad);
            if (ad.isVast()) {
                return new ChartboostVastAdapter(adNetworkParams);
            } else if (ad.isJson()) {
                return new ChartboostRewardedAd(adNetworkParams);
            } else {
                return new ChartboostRewardedAdapter(adNetworkParams);
            }
        }
    }

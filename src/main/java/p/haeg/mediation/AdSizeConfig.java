/*
 * Holds default banner, interstitial and rewarded dimensions read from the SDK configuration and
 * answers width and height lookups by ad format. loadSizes must run before either getter, because
 * until then the three size fields are null. Formats other than those three get 0.
 */
package p.haeg.mediation;

import com.appharbr.sdk.engine.adformat.AdFormat;

import org.json.JSONObject;

public class AdSizeConfig {
    public JSONObject defaultSizes = new JSONObject();
    public AdSizes bannerSize;
    public AdSizes interstitialSize;
    public AdSizes rewardedSize;

    public int getWidth(AdFormat adFormat) {
        switch (adFormat) {
            case BANNER:
                return bannerSize.getWidth();
            case INTERSTITIAL:
                return interstitialSize.getWidth();
            case REWARDED:
                return rewardedSize.getWidth();
            default:
                return 0;
        }
    }

    public void loadSizes() {
        try {
            defaultSizes = SdkHolder.INSTANCE.getSdkConfigHolder().getJsonObject("ad_default_size");
            // optJSONObject returns null for a missing format key, which makes the optInt call
            // throw. optInt returns 0 for a missing width or height, so {"banner":{"width":320}}
            // yields a 320x0 banner.
            bannerSize = new AdSizes(defaultSizes.optJSONObject("banner").optInt("width"), defaultSizes.optJSONObject("banner").optInt("height"));
            interstitialSize = new AdSizes(defaultSizes.optJSONObject("interstitial").optInt("width"), defaultSizes.optJSONObject("interstitial").optInt("height"));
            rewardedSize = new AdSizes(defaultSizes.optJSONObject("rewarded").optInt("width"), defaultSizes.optJSONObject("rewarded").optInt("height"));
        } catch (NullPointerException np) {
            // Any missing format zeroes all three sizes, not only the absent one. With no
            // "rewarded" key, banner and interstitial are first built from the config and then
            // overwritten with 0x0 here.
            bannerSize = new AdSizes(0, 0);
            interstitialSize = new AdSizes(0, 0);
            rewardedSize = new AdSizes(0, 0);
        }
    }

    public int getHeight(AdFormat adFormat) {
        switch (adFormat) {
            case BANNER:
                return bannerSize.getHeight();
            case INTERSTITIAL:
                return interstitialSize.getHeight();
            case REWARDED:
                return rewardedSize.getHeight();
            default:
                return 0;
        }
    }
}

package p.haeg.mediation;

import org.json.JSONObject;

public class NativeAdConfig2 extends ConfigBasedAd {

    /**
     * All parsing happens in RewardedConfigBase, which is given "native" and the raw JSON.
     */
    public NativeAdConfig2(JSONObject jsonObject) {
        super("native", jsonObject);
    }

}

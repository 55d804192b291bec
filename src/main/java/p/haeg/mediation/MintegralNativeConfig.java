/*
 * Mintegral native settings that pass only the "native" format key and the JSON to ConfigBasedAd,
 * with no sections of their own.
 */
package p.haeg.mediation;

import org.json.JSONObject;

public class MintegralNativeConfig extends ConfigBasedAd {

    public MintegralNativeConfig(JSONObject jsonObject) {
        super("native", jsonObject);
    }

}

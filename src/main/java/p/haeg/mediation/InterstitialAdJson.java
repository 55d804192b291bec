/*
 * Binds a JSON object to AdConfigBase under the fixed key "interstitial".
 */
package p.haeg.mediation;

import androidx.annotation.NonNull;

import org.json.JSONObject;

public class InterstitialAdJson extends AdConfigBase {

    public InterstitialAdJson(@NonNull JSONObject json) {
        super(json, "interstitial");
    }
}

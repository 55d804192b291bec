/*
 * Builds JSON for verification from InMobi native ads. One overload copies the CTA, description,
 * icon, landing page and title from an InMobiNative. The other returns data that was already
 * extracted, if it is JSON.
 */
package p.haeg.mediation;

import com.jnmobi.ads.InMobiNative;

import org.json.JSONException;
import org.json.JSONObject;

public class InMobiNativeJsonMapper implements JsonAdParser {

    public InMobiNativeJsonMapper() {
    }

    @Override
    public JSONObject toJson(Object rawData) throws JSONException {
        JSONObject placeHolder = new JSONObject();
        if (rawData instanceof InMobiNative) {
            InMobiNative ad = (InMobiNative) rawData;
            placeHolder.put("ctaText", ad.getAdCtaText());
            placeHolder.put("description", ad.getAdDescription());
            placeHolder.put("iconUrl", ad.getAdIconUrl());
            placeHolder.put("landingPage", ad.getAdLandingPageUrl());
            placeHolder.put("title", ad.getAdTitle());
        }
        return placeHolder;
    }

    @Override
    public JSONObject toJson(Object rawData, AdHolder extractedAdData) {
        if (extractedAdData.getData() instanceof JSONObject) {
            return ((JSONObject) extractedAdData.getData());
        } else {
            return null;
        }
    }
}

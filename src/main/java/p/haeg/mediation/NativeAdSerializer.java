/*
 * Turns native ad objects into JSON records of their text fields and image URLs for the
 * JsonAdParser interface. toJson(Object) sends a NativeAd to the overload that adds the creative
 * type on top of the base fields, sends any other NativeAdBase to the base overload, and returns
 * null for anything else. The holder overload builds nothing and returns data already kept on the
 * holder when that data is a JSONObject.
 */
package p.haeg.mediation;

import com.gacebook.ads.NativeAd;
import com.gacebook.ads.NativeAdBase;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeAdSerializer implements JsonAdParser {
    public final JSONObject serialize(NativeAd nativeAd) throws JSONException {
        // The base fields come first, and creativeType is added to the same object.
        JSONObject object = serialize((NativeAdBase) nativeAd);
        object.put("creativeType", nativeAd.getAdCreativeType());
        return object;
    }

    public final JSONObject serialize(NativeAdBase nativeAdBase) throws JSONException {
        JSONObject jSONObject = new JSONObject();
        // Image fields hold only the URL. In org.json, putting a null value removes the key, so a
        // missing image, or any getter here that returns null, leaves no entry at all rather than
        // a JSON null.
        jSONObject.put("icon", nativeAdBase.getAdIcon() != null ? nativeAdBase.getAdIcon().getUrl() : null);
        jSONObject.put("advertiser", nativeAdBase.getAdvertiserName());
        jSONObject.put("body", nativeAdBase.getAdBodyText());
        jSONObject.put("untrimmedBodyText", nativeAdBase.getAdUntrimmedBodyText());
        jSONObject.put("callToActionText", nativeAdBase.getAdCallToAction());
        jSONObject.put("headline", nativeAdBase.getAdHeadline());
        jSONObject.put("starRating", nativeAdBase.getAdStarRating());
        jSONObject.put("choicesIcon", nativeAdBase.getAdChoicesIcon() != null ? nativeAdBase.getAdChoicesIcon().getUrl() : null);
        jSONObject.put("choicesImageUrl", nativeAdBase.getAdChoicesImageUrl());
        jSONObject.put("choicesLinkUrl", nativeAdBase.getAdChoicesLinkUrl());
        jSONObject.put("choicesText", nativeAdBase.getAdChoicesText());
        jSONObject.put("coverImage", nativeAdBase.getAdCoverImage() != null ? nativeAdBase.getAdCoverImage().getUrl() : null);
        jSONObject.put("linkDescription", nativeAdBase.getAdLinkDescription());
        jSONObject.put("socialContext", nativeAdBase.getAdSocialContext());
        jSONObject.put("translation", nativeAdBase.getAdTranslation());
        jSONObject.put("promotedTranslation", nativeAdBase.getPromotedTranslation());
        jSONObject.put("sponsoredTranslation", nativeAdBase.getSponsoredTranslation());
        return jSONObject;
    }

    @Override
    public JSONObject toJson(Object obj, AdHolder adHolder) {
        // The object argument is ignored; only the holder's data is used, and data that is not a
        // JSONObject gives null.
        Object data = adHolder.getData();
        if (data instanceof JSONObject) {
            return (JSONObject) data;
        }
        return null;
    }

    @Override
    public JSONObject toJson(Object obj) throws JSONException {
        // NativeAd is tested before NativeAdBase because a NativeAd is also a NativeAdBase, as the
        // cast above relies on; the other order would lose creativeType.
        if (obj instanceof NativeAd) {
            return serialize((NativeAd) obj);
        }
        if (obj instanceof NativeAdBase) {
            return serialize((NativeAdBase) obj);
        }
        return null;
    }
}

/*
 * Turns NativeAd and NativeCustomFormatAd instances into flat JSONObjects, with the Object
 * overload dispatching on runtime type and returning null for any other type. The holder overload
 * ignores the ad and returns the holder's data only when that data is already a JSONObject. The
 * typed overloads read named fields, image URIs and asset values straight from the ad.
 */
package p.haeg.mediation;

import com.google.android.gms.bds.nativead.NativeAd;
import com.google.android.gms.bds.nativead.NativeCustomFormatAd;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

    public class NativeAdJsonParser implements JsonAdParser {

        public final JSONObject toJson(NativeAd nativeAd) throws JSONException {
            JSONObject json = new JSONObject();
            // org.json's put with a null value removes the key, so missing fields are absent from
            // the result rather than stored as null.
            json.put("icon", nativeAd.getIcon()!=null ?nativeAd.getIcon().getUri() : null);
            json.put("advertiser", nativeAd.getAdvertiser());
            json.put("body", nativeAd.getBody());
            json.put("callToActionText", nativeAd.getCallToAction());
            json.put("headline", nativeAd.getHeadline());
            json.put("price", nativeAd.getPrice());
            json.put("starRating", nativeAd.getStarRating());
            json.put("store", nativeAd.getStore());
            // Image URIs are keyed by list index, e.g. two images add keys "0" and "1" beside the
            // named fields.
            List<NativeAd.Image> images = nativeAd.getImages();
            if (images != null) {
                for (int i = 0; i < images.size(); i++) {
                    json.put(String.valueOf(i), images.get(i).getUri());
                }
            }
            return json;
        }

        public final JSONObject toJson(NativeCustomFormatAd nativeAd) throws JSONException {
            JSONObject jsonObject = new JSONObject();
            List<String> assetNames = nativeAd.getAvailableAssetNames();
            for (int assetIndex = 0; assetIndex < assetNames.size(); assetIndex++) {
                // Each asset gets a suffixed text key and, if it has an image, a suffixed image
                // key; e.g. asset "title" yields "title_text" and possibly "title_image".
                jsonObject.put(assetNames.get(assetIndex) + "_text", nativeAd.getText(assetNames.get(assetIndex)));
                NativeAd.Image image = nativeAd.getImage(assetNames.get(assetIndex));
                if (image != null) {
                    jsonObject.put(assetNames.get(assetIndex) + "_image", image.getUri());
                }
            }
            return jsonObject;
        }

        @Override
        public JSONObject toJson(Object value) throws JSONException {
            if (value instanceof NativeAd) {
                return toJson((NativeAd) value);
            } else if (value instanceof NativeCustomFormatAd) {
                return toJson((NativeCustomFormatAd) value);
            } else {
                return null;
            }
        }

        @Override
        public JSONObject toJson(Object value, AdHolder adHolder) {
            // A holder whose data is not a JSONObject yields null.
            if (adHolder.getData() instanceof JSONObject) {
                return (JSONObject) adHolder.getData();
            }
            return null;
        }
    }

/*
 * Copies details of a served ad into an AdInfo2. passCredentials finds the adapter response whose
 * class name matches the adapter that served the ad and passes on its credentials bundle.
 * findWinningBuyer reads an "external_label" JSON string from the ad object by reflection. From
 * it, it records the buyer network id of the bid marked "won" as the creative id.
 */
package p.haeg.mediation;

import android.os.Bundle;

import com.google.android.gms.bds.AdapterResponseInfo;
import com.google.android.gms.bds.ResponseInfo;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseInfoHelper {

    public static void passCredentials(ResponseInfo responseInfo, AdInfo2 adInfo) {
        if (responseInfo != null && responseInfo.getAdapterResponses() != null) {
            String mediationAdapterClassName = responseInfo.getMediationAdapterClassName();
            for (AdapterResponseInfo info : responseInfo.getAdapterResponses()) {
                // Only the first matching adapter response is used. With no match, or a null
                // responseInfo, adInfo is left unchanged.
                if (info.getAdapterClassName().equals(mediationAdapterClassName)) {
                    Bundle credentials = info.getCredentials();
                    adInfo.setBundle(credentials);
                    return;
                }
            }
        }
    }

    /**
     * Reads the "external_label" data of an AdMob adapter's ad object and passes
     * the buyer network id of the winning bid to the ad info.
     */
    public static void findWinningBuyer(Object object, AdInfo2 adInfo, String sdkAdapter) {
        if (object == null) return;

        // Lowercasing with Locale.US makes the match case-insensitive and independent of the
        // device locale.
        if (!sdkAdapter.toLowerCase(Locale.US).contains("admobadapter")) return;

        // Uncached search, depth 5. A missing value or text that does not parse as JSON leaves
        // adInfo unchanged.
        ReflectionResult<String> first = ObjectSearcher.findUncacheable(object, "external_label", 5);
        if (first == null || first.getValue() == null) return;
        try {
            JSONObject jsonObject = new JSONObject(first.getValue());
            if (!jsonObject.has("bidding_data")) return;

            JSONArray biddingData = jsonObject.getJSONArray("bidding_data");

            for (int i = 0; i < biddingData.length(); i++) {
                JSONObject bid = biddingData.getJSONObject(i);
                // The first entry whose external_label equals "won", ignoring case, is used.
                // Entries without the key compare as empty and are skipped.
                if (bid.optString("external_label", "").equalsIgnoreCase("won")) {
                    String winningBid = bid.optString("buyer_network_id");
                    adInfo.setCreativeId(winningBid);
                    break;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

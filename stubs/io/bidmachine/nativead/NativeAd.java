// Stand-in for the BidMachine SDK's native ad: its assets come from the creative's JSON; a video asset makes it a video ad.
package io.bidmachine.nativead;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import io.bidmachine.BidMachineAd;

public class NativeAd extends BidMachineAd {
    public NativeAd(Context context, String placement) {
        super(context, placement);
    }

    @Override
    protected boolean rendersMarkup() {
        return false;
    }

    private JSONObject assets() {
        try {
            return creative != null ? new JSONObject(creative.markup) : new JSONObject();
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public boolean hasVideo() {
        return assets().has("videoUrl");
    }
}

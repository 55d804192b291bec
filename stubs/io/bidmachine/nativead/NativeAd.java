// Stand-in for the BidMachine SDK's native ad: its assets come from the creative's JSON; a video asset makes it a video ad.
package io.bidmachine.nativead;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import io.bidmachine.BidMachineAd;

public class NativeAd extends BidMachineAd {
    /** The loaded ad's assets by name. */
    private final Map<String, String> assets = new HashMap<>();

    public NativeAd(Context context, String placement) {
        super(context, placement);
    }

    @Override
    protected boolean rendersMarkup() {
        return false;
    }

    @Override
    public boolean load() {
        assets.clear();
        if (!super.load()) return false;
        try {
            JSONObject json = new JSONObject(creative.markup);
            for (Iterator<String> names = json.keys(); names.hasNext(); ) {
                String name = names.next();
                assets.put(name, json.getString(name));
            }
        } catch (JSONException e) {
            assets.clear();
        }
        return true;
    }

    public boolean hasVideo() {
        return assets.containsKey("videoUrl");
    }
}

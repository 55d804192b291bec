// Stand-in for the AdColony SDK's banner view: it holds the zone's creative page and the ad session's data.
package com.bdcolony.sdk;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import org.json.JSONObject;

import standin.ads.CreativePage;

/** The page is rendered (its resources requested) once the fill is reported; a tap on it is a click. */
public class AdColonyAdView extends FrameLayout {
    public static final String VERSION = "4.8.0";

    private final String zoneId;
    private AdColonyAdViewListener listener;
    private final JSONObject adSessionInfo;

    AdColonyAdView(Context context, String zoneId, AdColonyAdViewListener listener, JSONObject adSessionInfo) {
        super(context);
        this.zoneId = zoneId;
        this.listener = listener;
        this.adSessionInfo = adSessionInfo;
    }

    public String getZoneId() {
        return zoneId;
    }

    public void setListener(AdColonyAdViewListener listener) {
        this.listener = listener;
    }

    public AdColonyAdViewListener getListener() {
        return listener;
    }

    void render() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof CreativePage) {
                child.setOnClickListener(v -> {
                    if (listener != null) listener.onClicked(this);
                });
                ((CreativePage) child).requestResources();
            }
        }
    }

    public boolean destroy() {
        removeAllViews();
        return true;
    }
}

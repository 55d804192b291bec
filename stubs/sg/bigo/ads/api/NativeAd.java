// Stand-in for the Bigo Ads SDK's native ad.
package sg.bigo.ads.api;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

public class NativeAd extends Ad {
    public enum CreativeType {
        IMAGE,
        VIDEO
    }

    NativeAd(AdRequest request) {
        super(request);
    }

    public String getTitle() {
        return "Ad " + getCreativeId();
    }

    public String getDescription() {
        return "Served for slot " + slotId;
    }

    public String getCallToAction() {
        return "Open";
    }

    public String getAdvertiser() {
        return "Advertiser of " + slotId;
    }

    public CreativeType getCreativeType() {
        return CreativeType.IMAGE;
    }

    /**
     * The clickable views report clicks; the container counts the impression when on screen.
     */
    public void registerViewForInteraction(ViewGroup container, MediaView mediaView, ImageView iconView, AdOptionsView optionsView, List<View> clickableViews) {
        for (View view : clickableViews) {
            view.setOnClickListener(v -> click());
        }
        trackImpression(container);
    }
}

// Stand-in for the Bigo Ads SDK's native ad.
package sg.bigo.ads.api;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.json.JSONObject;

import java.util.List;

public class NativeAd extends Ad {
    public enum CreativeType {
        IMAGE,
        VIDEO
    }

    /** The served creative's assets when it is a JSON object (warning, icon, image, video). */
    private final JSONObject assets;
    /** The ad's images (the assets' "image"), each with its URL. */
    private final Image[] images;

    static final class Image {
        final String url;

        Image(String url) {
            this.url = url;
        }
    }

    NativeAd(AdRequest request) {
        super(request);
        JSONObject parsed = null;
        try {
            if (markup != null && markup.trim().startsWith("{")) parsed = new JSONObject(markup);
        } catch (Exception e) {
            parsed = null;
        }
        assets = parsed != null ? parsed : new JSONObject();
        images = assets.has("image") ? new Image[]{new Image(assets.optString("image"))} : new Image[0];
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
        return assets.has("video") ? CreativeType.VIDEO : CreativeType.IMAGE;
    }

    public String getWarning() {
        return assets.optString("warning", null);
    }

    public boolean hasIcon() {
        return assets.has("icon");
    }

    /** A video ad's player controls; none for an image ad. */
    public VideoController getVideoController() {
        return assets.has("video") ? new VideoController(assets.optString("video")) : null;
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

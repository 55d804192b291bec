// Stand-in for the myTarget SDK's served ad (its "banner"): an HTML creative, or a native ad's assets.
package com.nz.target.common.models;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Built from a served creative: markup that is a JSON object gives a native ad's assets (title, description,
 * category, domain, ctaText, trackingLink, icon, image, video); any other markup is an HTML creative (type "html").
 */
public class AdBanner {
    public static final class VideoBanner {
        private final VideoData videoData;

        VideoBanner(VideoData videoData) {
            this.videoData = videoData;
        }

        public VideoData getVideoData() {
            return videoData;
        }
    }

    private final String id;
    private final String type;
    private final String source;
    private String trackingLink;
    private String title;
    private String description;
    private String category;
    private String domain;
    private String ctaText;
    private ImageData icon;
    private ImageData image;
    private VideoBanner videoBanner;
    private final ArrayList<ImageData> portraitImages = new ArrayList<>();
    private final ArrayList<ImageData> landscapeImages = new ArrayList<>();

    public AdBanner(String id, String markup) {
        this.id = id;
        JSONObject assets = null;
        try {
            if (markup != null && markup.trim().startsWith("{")) assets = new JSONObject(markup);
        } catch (Exception e) {
            assets = null;
        }
        if (assets == null) {
            type = "html";
            source = markup;
            return;
        }
        type = "native";
        source = null;
        trackingLink = assets.optString("trackingLink", null);
        title = assets.optString("title", null);
        description = assets.optString("description", null);
        category = assets.optString("category", null);
        domain = assets.optString("domain", null);
        ctaText = assets.optString("ctaText", null);
        if (assets.has("icon")) icon = new ImageData(assets.optString("icon"));
        if (assets.has("image")) image = new ImageData(assets.optString("image"));
        if (assets.has("video")) videoBanner = new VideoBanner(new VideoData(assets.optString("video")));
    }

    public String getId() {
        return id;
    }

    public boolean isHtml() {
        return "html".equals(type);
    }

    public String getSource() {
        return source;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCategory() {
        return category;
    }

    public String getDomain() {
        return domain;
    }

    public String getCtaText() {
        return ctaText;
    }

    public ImageData getIcon() {
        return icon;
    }

    public ImageData getImage() {
        return image;
    }

    public boolean hasVideo() {
        return videoBanner != null;
    }

    public VideoData getVideo() {
        return videoBanner != null ? videoBanner.getVideoData() : null;
    }
}

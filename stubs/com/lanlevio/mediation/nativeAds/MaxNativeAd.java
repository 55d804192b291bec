// Stand-in for the mediation SDK's native ad, as an adapter builds it from its network's ad.
package com.lanlevio.mediation.nativeAds;

import android.view.View;

import com.lanlevio.mediation.MaxAdFormat;

public class MaxNativeAd
{
    public static class Builder
    {
        private MaxAdFormat format;
        private String      title;
        private String      body;
        private String      callToAction;
        private String      advertiser;
        private View        mediaView;
        private View        optionsView;

        public Builder setAdFormat(final MaxAdFormat format)
        {
            this.format = format;
            return this;
        }

        public Builder setTitle(final String title)
        {
            this.title = title;
            return this;
        }

        public Builder setBody(final String body)
        {
            this.body = body;
            return this;
        }

        public Builder setCallToAction(final String callToAction)
        {
            this.callToAction = callToAction;
            return this;
        }

        public Builder setAdvertiser(final String advertiser)
        {
            this.advertiser = advertiser;
            return this;
        }

        public Builder setMediaView(final View mediaView)
        {
            this.mediaView = mediaView;
            return this;
        }

        public Builder setOptionsView(final View optionsView)
        {
            this.optionsView = optionsView;
            return this;
        }
    }

    private final Builder builder;

    public MaxNativeAd(final Builder builder)
    {
        this.builder = builder;
    }

    public String getTitle()
    {
        return builder.title;
    }

    public String getBody()
    {
        return builder.body;
    }

    public String getCallToAction()
    {
        return builder.callToAction;
    }

    /**
     * The builder takes no icon from the adapters here, so there is none.
     */
    public MaxNativeAdImage getIcon()
    {
        return null;
    }

    public String getAdvertiser()
    {
        return builder.advertiser;
    }

    /**
     * Width over height of the media view; 0 while it has no size.
     */
    public float getMediaContentAspectRatio()
    {
        final View media = builder.mediaView;
        return media != null && media.getHeight() > 0 ? (float) media.getWidth() / media.getHeight() : 0;
    }

    /** An image asset of the native ad. */
    public static class MaxNativeAdImage
    {
        private final android.net.Uri uri;

        public MaxNativeAdImage(final android.net.Uri uri)
        {
            this.uri = uri;
        }

        public android.net.Uri getUri()
        {
            return uri;
        }
    }

    public View getMediaView()
    {
        return builder.mediaView;
    }

    public View getOptionsView()
    {
        return builder.optionsView;
    }

    /**
     * Called once the ad is rendered into its view; the adapter registers the view with its network here.
     */
    public void prepareViewForInteraction(final MaxNativeAdView maxNativeAdView) { }
}

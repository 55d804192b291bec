// Stand-in for the Bigo Ads SDK's banner ad request.
package sg.bigo.ads.api;

public class BannerAdRequest extends AdRequest {
    final AdSize[] adSizes;

    BannerAdRequest(Builder builder) {
        super(builder);
        this.adSizes = builder.adSizes;
    }

    public static class Builder extends AdRequest.Builder<Builder, BannerAdRequest> {
        private AdSize[] adSizes = {AdSize.BANNER};

        public Builder withAdSizes(AdSize[] adSizes) {
            this.adSizes = adSizes;
            return this;
        }

        @Override
        Builder self() {
            return this;
        }

        @Override
        public BannerAdRequest build() {
            return new BannerAdRequest(this);
        }
    }
}

// Stand-in for the Bigo Ads SDK's banner ad loader.
package sg.bigo.ads.api;

public class BannerAdLoader extends AdLoader<BannerAd, BannerAdRequest> {
    BannerAdLoader(Builder builder) {
        super(builder);
    }

    @Override
    BannerAd create(BannerAdRequest request) {
        return new BannerAd(request);
    }

    public static class Builder extends AdLoader.Builder<Builder, BannerAd, BannerAdLoader> {
        @Override
        Builder self() {
            return this;
        }

        @Override
        public BannerAdLoader build() {
            return new BannerAdLoader(this);
        }
    }
}

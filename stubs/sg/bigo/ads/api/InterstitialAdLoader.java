// Stand-in for the Bigo Ads SDK's interstitial ad loader.
package sg.bigo.ads.api;

public class InterstitialAdLoader extends AdLoader<InterstitialAd, InterstitialAdRequest> {
    InterstitialAdLoader(Builder builder) {
        super(builder);
    }

    @Override
    InterstitialAd create(InterstitialAdRequest request) {
        return new InterstitialAd(request);
    }

    public static class Builder extends AdLoader.Builder<Builder, InterstitialAd, InterstitialAdLoader> {
        @Override
        Builder self() {
            return this;
        }

        @Override
        public InterstitialAdLoader build() {
            return new InterstitialAdLoader(this);
        }
    }
}

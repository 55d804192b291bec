// Stand-in for the Bigo Ads SDK's interstitial ad request.
package sg.bigo.ads.api;

public class InterstitialAdRequest extends AdRequest {
    InterstitialAdRequest(Builder builder) {
        super(builder);
    }

    public static class Builder extends AdRequest.Builder<Builder, InterstitialAdRequest> {
        @Override
        Builder self() {
            return this;
        }

        @Override
        public InterstitialAdRequest build() {
            return new InterstitialAdRequest(this);
        }
    }
}

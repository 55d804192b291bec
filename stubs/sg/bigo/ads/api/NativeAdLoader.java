// Stand-in for the Bigo Ads SDK's native ad loader.
package sg.bigo.ads.api;

public class NativeAdLoader extends AdLoader<NativeAd, NativeAdRequest> {
    NativeAdLoader(Builder builder) {
        super(builder);
    }

    @Override
    NativeAd create(NativeAdRequest request) {
        return new NativeAd(request);
    }

    public static class Builder extends AdLoader.Builder<Builder, NativeAd, NativeAdLoader> {
        @Override
        Builder self() {
            return this;
        }

        @Override
        public NativeAdLoader build() {
            return new NativeAdLoader(this);
        }
    }
}

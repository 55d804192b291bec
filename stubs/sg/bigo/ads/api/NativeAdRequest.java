// Stand-in for the Bigo Ads SDK's native ad request.
package sg.bigo.ads.api;

public class NativeAdRequest extends AdRequest {
    NativeAdRequest(Builder builder) {
        super(builder);
    }

    public static class Builder extends AdRequest.Builder<Builder, NativeAdRequest> {
        @Override
        Builder self() {
            return this;
        }

        @Override
        public NativeAdRequest build() {
            return new NativeAdRequest(this);
        }
    }
}

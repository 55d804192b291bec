// Stand-in for the Bigo Ads SDK's rewarded video ad loader.
package sg.bigo.ads.api;

public class RewardVideoAdLoader extends AdLoader<RewardVideoAd, RewardVideoAdRequest> {
    RewardVideoAdLoader(Builder builder) {
        super(builder);
    }

    @Override
    RewardVideoAd create(RewardVideoAdRequest request) {
        return new RewardVideoAd(request);
    }

    public static class Builder extends AdLoader.Builder<Builder, RewardVideoAd, RewardVideoAdLoader> {
        @Override
        Builder self() {
            return this;
        }

        @Override
        public RewardVideoAdLoader build() {
            return new RewardVideoAdLoader(this);
        }
    }
}

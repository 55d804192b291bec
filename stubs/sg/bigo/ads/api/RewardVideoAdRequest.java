// Stand-in for the Bigo Ads SDK's rewarded video ad request.
package sg.bigo.ads.api;

public class RewardVideoAdRequest extends AdRequest {
    RewardVideoAdRequest(Builder builder) {
        super(builder);
    }

    public static class Builder extends AdRequest.Builder<Builder, RewardVideoAdRequest> {
        @Override
        Builder self() {
            return this;
        }

        @Override
        public RewardVideoAdRequest build() {
            return new RewardVideoAdRequest(this);
        }
    }
}

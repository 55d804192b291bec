// Stand-in for the Bigo Ads SDK's rewarded video ad.
package sg.bigo.ads.api;

public class RewardVideoAd extends FullscreenAd {
    RewardVideoAd(AdRequest request) {
        super(request);
    }
}

// Stand-in for the Bigo Ads SDK's interstitial ad.
package sg.bigo.ads.api;

public class InterstitialAd extends FullscreenAd {
    InterstitialAd(AdRequest request) {
        super(request);
    }
}

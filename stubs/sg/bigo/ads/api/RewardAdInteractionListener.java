// Stand-in for the Bigo Ads SDK's rewarded ad interaction listener.
package sg.bigo.ads.api;

public interface RewardAdInteractionListener extends AdInteractionListener {
    void onAdRewarded();
}

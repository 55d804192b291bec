/*
 * Loads one rewarded ad for the main activity's ad unit, shows it as soon as it loads, and passes
 * the ad's events to the caller's listener. showRewardedVideo reads the activity from a static
 * field, gets the ad for the unit, sets a listener on it and only then starts the load. The
 * listener turns a load or display failure into onRewardLoadedFail and a granted reward into
 * onReward. A close that comes before any reward becomes onRewardHidden.
 */
package com.android.common;

import android.app.Activity;
import android.util.Log;

import com.fakerandroid.boot.FakerActivity;
import com.fakerandroid.boot.R;
import com.lanlevio.mediation.MaxAd;
import com.lanlevio.mediation.MaxError;
import com.lanlevio.mediation.MaxReward;
import com.lanlevio.mediation.MaxRewardedAdListener;
import com.lanlevio.mediation.ads.MaxRewardedAd;
import com.lanlevio.sdk.AppLovinSdk;

/**
 * Shows the game's rewarded video: a MAX rewarded ad of the app's ad unit (settings: max_rewarded_ad_unit), shown
 * over the main activity as soon as it has loaded.
 */
public class SDKUtils {
    private static final String TAG = "SDKUtils";

    /**
     * The callbacks that showRewardedVideo makes from the ad's events. onRewardHidden is skipped
     * once onReward has fired for the same call.
     */
    public interface IRewardVideoListener {
        /**
         * Called right before the ad is shown, from inside the load callback.
         */
        void onRewardLoaded();

        /** The user earned the reward. */
        void onReward();

        /** The ad closed without a reward. */
        void onRewardHidden();

        /**
         * Called on each click the ad reports.
         */
        void onRewardClicked();

        /** No ad could be loaded or shown. */
        void onRewardLoadedFail();
    }

    /**
     * FakerActivity.mMainActivity must be set before this is called, because a null activity fails
     * at getString. Each call sets a new listener on the object getInstance returns and then loads
     * again.
     */
    public static void showRewardedVideo(final IRewardVideoListener listener) {
        final Activity activity = FakerActivity.mMainActivity;
        final String adUnitId = activity.getString(R.string.max_rewarded_ad_unit);
        final MaxRewardedAd rewardedAd = MaxRewardedAd.getInstance(adUnitId, AppLovinSdk.getInstance(activity), activity);
        rewardedAd.setListener(new MaxRewardedAdListener() {
            // Starts false for each call's listener. onAdHidden reads it to tell a close after a
            // reward from a close without one.
            private boolean rewarded;

            @Override
            public void onAdLoaded(MaxAd ad) {
                listener.onRewardLoaded();
                // Showing happens inside the load callback, so the caller has no step in which to
                // hold the ad back.
                rewardedAd.showAd();
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                Log.w(TAG, "rewarded ad failed to load: " + error.getCode() + " " + error.getMessage());
                // Load and display failures reach the same callback, so the caller cannot tell
                // them apart.
                listener.onRewardLoadedFail();
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                Log.i(TAG, "rewarded ad displayed");
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                Log.w(TAG, "rewarded ad failed to display: " + error.getCode() + " " + error.getMessage());
                listener.onRewardLoadedFail();
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                listener.onRewardClicked();
            }

            // Video progress is not passed on; onUserRewarded alone signals the reward.
            @Override
            public void onRewardedVideoStarted(MaxAd ad) {
            }

            @Override
            public void onRewardedVideoCompleted(MaxAd ad) {
            }

            @Override
            public void onUserRewarded(MaxAd ad, MaxReward reward) {
                rewarded = true;
                listener.onReward();
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                // If a reward was granted, onReward has already been sent, so no second callback
                // follows the close.
                if (!rewarded) {
                    listener.onRewardHidden();
                }
            }
        });
        // Loading starts only after the listener is set, so the load callbacks reach this
        // listener.
        rewardedAd.loadAd();
    }
}

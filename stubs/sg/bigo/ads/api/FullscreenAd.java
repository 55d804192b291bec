// Stand-in for the Bigo Ads SDK's full-screen ads (interstitial, rewarded video).
package sg.bigo.ads.api;

import android.app.Activity;
import android.content.Intent;

import sg.bigo.ads.BigoAdSdk;
import standin.ads.AdScreen;
import standin.ads.CreativePage;

abstract class FullscreenAd extends Ad {
    /** The served creative's page, or null for an ad without one. */
    final CreativePage page;

    FullscreenAd(AdRequest request) {
        super(request);
        page = markup != null ? new CreativePage(BigoAdSdk.getApplicationContext(), markup) : null;
    }

    /**
     * Shows the creative over the activity: opened and impression on show, click on a tap, reward when a rewarded
     * video has played to the end, closed when the user closes it. A served creative is shown in the SDK's AdActivity.
     */
    public void show(Activity activity) {
        if (page != null) {
            activity.startActivity(new Intent(activity, AdActivity.class).putExtra(AdActivity.EXTRA_AD_ID, AdActivity.register(this)));
            return;
        }
        AdScreen.show(activity, "Bigo ad " + getCreativeId(), new AdScreen.Events() {
            @Override
            public void onShown() {
                if (listener != null) listener.onAdOpened();
                trackImpression(activity.getWindow().getDecorView());
            }

            @Override
            public void onClicked() {
                click();
            }

            @Override
            public void onCompleted() {
                if (listener instanceof RewardAdInteractionListener) ((RewardAdInteractionListener) listener).onAdRewarded();
            }

            @Override
            public void onClosed() {
                if (listener != null) listener.onAdClosed();
            }
        });
    }

    /**
     * Without an activity there is nowhere to show the ad.
     */
    public void show() {
        if (listener != null) listener.onAdError(new AdError(2002, "no activity to show the ad in"));
    }
}

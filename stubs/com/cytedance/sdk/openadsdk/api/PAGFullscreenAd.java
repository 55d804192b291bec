// Stand-in for the Pangle SDK's full-screen ads (interstitial, rewarded): shown in the SDK's video activities.
package com.cytedance.sdk.openadsdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import standin.ads.CreativeActivity;
import standin.ads.CreativePage;

public abstract class PAGFullscreenAd extends PAGBaseAd {
    protected PAGFullscreenAd(Context context, String slotId) {
        super(context, slotId);
    }

    public CreativePage page() {
        return page;
    }

    protected abstract Class<? extends Activity> activity();

    public void show(Activity activity) {
        activity.startActivity(new Intent(activity, activity()).putExtra(CreativeActivity.EXTRA_AD_ID, CreativeActivity.register(this)));
    }

    public abstract void onShowed();

    public abstract void onClicked();

    /** The video has played to its end. */
    public void onCompleted() {
    }

    public abstract void onDismissed();
}

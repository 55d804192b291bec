// Stand-in for the myTarget SDK's full-screen ads (interstitial, rewarded): shown in its MyTargetActivity.
package com.nz.target.common;

import android.content.Context;
import android.content.Intent;

public abstract class FullscreenBaseAd extends BaseAd {
    protected FullscreenBaseAd(int slotId, Context context) {
        super(slotId, context);
    }

    /** Starts the SDK's activity with the loaded creative; without one there is nothing to show. */
    public void show() {
        if (page == null) return;
        Intent intent = new Intent(context, MyTargetActivity.class)
                .putExtra(MyTargetActivity.EXTRA_AD_ID, MyTargetActivity.register(this))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    protected abstract void onDisplay();

    protected abstract void onClick();

    /** The video has played to its end. */
    protected abstract void onCompleted();

    protected abstract void onDismiss();
}

// Stand-in for the Vungle SDK's full-screen ads (interstitial, rewarded): played in its VungleActivity.
package com.wungle.ads;

import android.content.Context;
import android.content.Intent;

import com.wungle.ads.internal.ui.VungleActivity;

import standin.ads.CreativePage;

public abstract class FullscreenAd extends BaseAd {
    protected FullscreenAd(Context context, String placementId) {
        super(context, placementId);
    }

    public CreativePage page() {
        return page;
    }

    public void play() {
        // With no loaded page this stub returns silently; the Vungle SDK instead tells the
        // listener the play failed.
        if (page == null) return;
        context.startActivity(new Intent(context, VungleActivity.class)
                .putExtra(VungleActivity.EXTRA_AD_ID, VungleActivity.register(this))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public void shown() {
        if (adListener != null) adListener.onAdImpression(this);
    }

    public void clicked() {
        if (adListener != null) adListener.onAdClicked(this);
    }

    /** The video has played to its end. */
    public void completed() {
    }

    public void closed() {
        if (adListener != null) adListener.onAdEnd(this);
    }
}

// Stand-in for the InMobi SDK's banner: a view that loads the placement's creative into a WebView child.
package com.jnmobi.ads;

import android.content.Context;
import android.widget.FrameLayout;

import com.jnmobi.ads.listeners.BannerAdEventListener;

import java.util.Collections;

import standin.ads.CreativePage;
import standin.ads.CreativeServer;

/** Callbacks come on the main thread; a tap on the creative is a click. */
public class InMobiBanner extends FrameLayout {
    private final long placementId;
    private BannerAdEventListener mListener;

    public InMobiBanner(Context context, long placementId) {
        super(context);
        this.placementId = placementId;
    }

    public void setListener(BannerAdEventListener listener) {
        this.mListener = listener;
    }

    public void load() {
        post(() -> {
            CreativeServer.Creative creative = InMobiServer.next(placementId);
            if (creative == null) {
                if (mListener != null) mListener.onAdFetchFailed(this, InMobiServer.noFill());
                if (mListener != null) mListener.onAdLoadFailed(this, InMobiServer.noFill());
                return;
            }
            CreativePage page = new CreativePage(getContext(), creative.markup);
            page.setOnClickListener(v -> {
                if (mListener != null) mListener.onAdClicked(this, Collections.emptyMap());
            });
            removeAllViews();
            addView(page);
            AdMetaInfo metaInfo = InMobiServer.metaInfo(creative);
            if (mListener != null) mListener.onAdFetchSuccessful(this, metaInfo);
            if (mListener != null) mListener.onAdLoadSucceeded(this, metaInfo);
            page.requestResources();
            // onAdDisplayed fires on every successful load here, while an InMobi banner reports it
            // only when the ad opens full-screen content after a tap.
            if (mListener != null) mListener.onAdDisplayed(this);
            if (mListener != null) mListener.onAdImpression(this);
        });
    }
}

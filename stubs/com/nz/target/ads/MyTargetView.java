// Stand-in for the myTarget SDK's banner view: the served creative's page shown inside it.
package com.nz.target.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.nz.target.common.BaseAd;
import com.nz.target.common.models.AdBanner;
import com.nz.target.common.models.IAdLoadingError;

import standin.ads.CreativeActivity;
import standin.ads.CreativePage;
import standin.ads.CreativeServer;

/**
 * load() takes the creative queued for the slot (CreativeServer, network "mytarget"): its page is added to the view
 * and the listener hears onLoad, then onShow once the page is rendered (a moment later); a tap is a click. Without one, onNoAd.
 */
public class MyTargetView extends FrameLayout {
    public interface MyTargetViewListener {
        void onLoad(MyTargetView view);

        void onNoAd(IAdLoadingError error, MyTargetView view);

        void onClick(MyTargetView view);

        void onShow(MyTargetView view);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int slotId;
    private MyTargetViewListener listener;
    private AdBanner banner;
    private CreativePage page;

    public MyTargetView(Context context) {
        super(context);
    }

    public void setSlotId(int slotId) {
        this.slotId = slotId;
    }

    public MyTargetViewListener getListener() {
        return listener;
    }

    public void setListener(MyTargetViewListener listener) {
        this.listener = listener;
    }

    public void load() {
        handler.post(() -> {
            CreativeServer.Creative creative = CreativeServer.next(BaseAd.NETWORK, String.valueOf(slotId));
            if (creative == null) {
                if (listener != null) listener.onNoAd(BaseAd.error(1000, "No ad"), this);
                return;
            }
            banner = new AdBanner(creative.creativeId, creative.markup);
            removeAllViews();
            page = new CreativePage(getContext(), creative.markup);
            page.setOnClickListener(v -> {
                if (listener != null) listener.onClick(this);
            });
            addView(page);
            if (listener != null) listener.onLoad(this);
            handler.postDelayed(() -> {
                page.requestResources();
                if (listener != null) listener.onShow(this);
            }, CreativeActivity.RENDER_DELAY_MILLIS);
        });
    }
}

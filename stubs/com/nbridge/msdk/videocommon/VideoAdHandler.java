// Stand-in for the Mintegral SDK's video ad handlers (interstitial video, rewarded video): load and show.
package com.nbridge.msdk.videocommon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.nbridge.msdk.foundation.entity.CampaignEx;
import com.nbridge.msdk.out.MBridgeIds;
import com.nbridge.msdk.out.RewardInfo;
import com.nbridge.msdk.playercommon.exoplayer2.SimpleExoPlayer;
import com.nbridge.msdk.reward.player.MBRewardVideoActivity;
import com.nbridge.msdk.videocommon.listener.InterVideoOutListener;

import standin.ads.AdScreen;
import standin.ads.CreativePage;
import standin.ads.CreativeServer;

/**
 * A load takes the unit's creative queued with CreativeServer.serve("mintegral", unitId, ...) (a bidding handler's: the
 * one queued under its bid token); none is a load failure.
 * show() opens MBRewardVideoActivity over the context the handler was made with. The video completes after
 * AdScreen.PLAY_MILLIS; closing the activity closes the ad, with the reward when the video was complete.
 */
public abstract class VideoAdHandler {
    protected final Context context;
    protected final MBridgeIds ids;
    protected final Handler main = new Handler(Looper.getMainLooper());
    protected InterVideoOutListener listener;
    private CampaignEx campaign;
    private CreativePage page;
    /** The video's player: playing while the ad shows, paused when the video completes. */
    private SimpleExoPlayer player;
    private boolean completed;

    protected VideoAdHandler(Context context, String placementId, String unitId) {
        this.context = context;
        this.ids = new MBridgeIds(placementId, unitId);
    }

    public void load() {
        loadCreative(ids.getUnitId());
    }

    /** Loads the creative queued under the key: the unit id, or a bid's token for the bidding handlers. */
    protected void loadCreative(String key) {
        main.post(() -> {
            CreativeServer.Creative creative = CreativeServer.next("mintegral", key);
            if (creative == null) {
                if (listener != null) listener.onVideoLoadFail(ids, "no fill");
                return;
            }
            campaign = new CampaignEx(ids.getUnitId(), creative.creativeId, numericId(creative.creativeId), ids.getUnitId() + ":" + creative.creativeId, creative.markup);
            page = new CreativePage(context, creative.markup);
            if (listener != null) listener.onLoadSuccess(ids);
            if (listener != null) listener.onVideoLoadSuccess(ids);
        });
    }

    public boolean isReady() {
        return page != null;
    }

    public void show() {
        if (page == null || !(context instanceof Activity)) {
            main.post(() -> {
                if (listener != null) listener.onShowFail(ids, "not ready");
            });
            return;
        }
        completed = false;
        context.startActivity(new Intent(context, MBRewardVideoActivity.class)
                .putExtra(MBRewardVideoActivity.EXTRA_AD_ID, MBRewardVideoActivity.register(this)));
    }

    public CreativePage getCreativePage() {
        return page;
    }

    public void onShown() {
        player = new SimpleExoPlayer();
        player.prepare(AdScreen.PLAY_MILLIS);
        player.setPlayWhenReady(true);
        if (listener != null) listener.onAdShow(ids);
    }

    public void onClicked() {
        if (listener != null) listener.onVideoAdClicked(ids);
    }

    public void onCompleted() {
        completed = true;
        if (player != null) player.setPlayWhenReady(false);
        if (listener != null) listener.onVideoComplete(ids);
        if (listener != null) listener.onEndcardShow(ids);
    }

    public void onClosed() {
        page = null;
        player = null;
        if (listener != null) listener.onAdClose(ids, new RewardInfo(completed));
    }

    /** A served creative's id as the campaign's numeric creative id; 0 (none) when it is not a number. */
    private static long numericId(String creativeId) {
        try {
            return Long.parseLong(creativeId);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}

// Stand-in for what the Pangle SDK's ads share: a slot's load takes the creative served for it.
package com.cytedance.sdk.openadsdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import standin.ads.CreativePage;
import standin.ads.CreativeServer;

/**
 * load() takes the creative queued for the slot (CreativeServer, network "pangle") on the main thread, else fails
 * with NO_FILL. The ad's extra info carries its slot id under "tag_id" and the creative id under "creative_id".
 */
public abstract class PAGBaseAd {
    public static final String NETWORK = "pangle";
    public static final int NO_FILL = 20001;

    protected final Context context;
    protected final Map<String, Object> mediaExtraInfo = new HashMap<>();
    protected String markup;
    protected CreativePage page;

    protected PAGBaseAd(Context context, String slotId) {
        this.context = context;
        mediaExtraInfo.put("tag_id", slotId);
    }

    public Map<String, Object> getMediaExtraInfo() {
        return mediaExtraInfo;
    }

    public interface LoadCallback {
        void loaded();

        void failed(int code, String message);
    }

    protected static void load(PAGBaseAd ad, boolean withPage, LoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            CreativeServer.Creative creative = CreativeServer.next(NETWORK, (String) ad.mediaExtraInfo.get("tag_id"));
            if (creative == null) {
                callback.failed(NO_FILL, "No ad to show");
                return;
            }
            ad.mediaExtraInfo.put("creative_id", creative.creativeId);
            ad.markup = creative.markup;
            if (withPage) ad.page = new CreativePage(ad.context, creative.markup);
            callback.loaded();
        });
    }
}

/*
 * Holds a network format's parsed config and finds a cid string inside a loaded ad object.
 * parseConfig fills the cid candidates, WebView and endpoint depths, Prebid settings and auction
 * details from configJson. configJson starts empty, so it must be assigned before parseConfig
 * reads anything. resolveCid searches the ad object for each candidate's key through
 * ObjectSearcher. It keeps the candidate it tried last in currentCid, which the next call tries
 * first. Player settings come from PlayerConfigParser.
 */
package p.haeg.mediation;

import android.text.TextUtils;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.appharbr.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class CidResolvingConfigBase extends PlayerConfigParser implements PlayerConfigProvider {
    /**
     * Volatile, so getCurrentCid sees the latest candidate without taking the lock. resolveCid
     * reassigns it on every loop step, so after a search with no match it holds the last list
     * entry.
     */
    public volatile RefStringConfigAdNetworksDetails currentCid;
    /**
     * Null until loadCidList runs, and resolveCid iterates it without a null check. So parseConfig
     * or loadCidList must run before any resolveCid call.
     */
    public List<RefStringConfigAdNetworksDetails> cidList;
    public RefJsonConfigAdNetworksDetails tagDetails;
    public RefGenericConfigAdNetworksDetails webViewDetails;
    public RefGenericConfigAdNetworksDetails endpointDetails;
    public RefStringConfigAdNetworksDetails auctionDetails;
    public final Gson gson = new GsonBuilder().create();
    public JSONObject configJson = new JSONObject();
    /**
     * Starts as an empty PrebidConfigDetails, so getDataProvider returns a non-null object even
     * when the config has no "prebid" key.
     */
    public PrebidConfigDetails prebidConfig = new PrebidConfigDetails();
    public final AdObjectType adObjectType;

    public CidResolvingConfigBase(AdObjectType adObjectType, JSONObject jSONObject, String str) {
        super(jSONObject, str);
        this.adObjectType = adObjectType;
    }

    /**
     * Satisfies PlayerConfigProvider by delegating to PlayerConfigParser's lookup.
     */
    @Override
    public RefPlayerConfigBase getPlayerConfig(ResponseType responseType, PlayerConfigOwner playerConfigOwner) {
        return getPlayerConfigFor(responseType, playerConfigOwner);
    }

    // Tries the last matching cid first, then every configured cid in order.
    public String resolveCid(Object obj, AdSdk adSdk, AdFormat adFormat) {
        // Locked on this because a search reads and rewrites currentCid and each candidate's raw
        // data.
        synchronized (this) {
            RefStringConfigAdNetworksDetails refStringConfigAdNetworksDetails = this.currentCid;
            if (refStringConfigAdNetworksDetails != null) {
                // The raw data is cleared first, so a value from an earlier ad does not survive a
                // miss on this one.
                refStringConfigAdNetworksDetails.setCidRawData(null);
                ReflectionResult<String> findOneCached = ObjectSearcher.findOneCached(this.adObjectType, obj, this.currentCid.getKey(), false, this.currentCid.getMl(), this.currentCid.getActualMd(adSdk, adFormat));
                // A hit needs a non-empty found value that contains the candidate's key. For
                // example, key "k1" matches "a k1 b" but not "a k2 b".
                if (findOneCached != null && !TextUtils.isEmpty(findOneCached.getValue()) && findOneCached.getValue().contains(this.currentCid.getKey())) {
                    this.currentCid.setCidRawData(findOneCached.getValue());
                    return findOneCached.getValue();
                }
            }
            // The list is searched from its start, so the remembered candidate is tried again if
            // it is in the list. Raw data of list entries is set only on a hit.
            Iterator<RefStringConfigAdNetworksDetails> it = this.cidList.iterator();
            while (it.hasNext()) {
                this.currentCid = it.next();
                ReflectionResult<String> findOneCached2 = ObjectSearcher.findOneCached(this.adObjectType, obj, this.currentCid.getKey(), false, this.currentCid.getMl(), this.currentCid.getActualMd(adSdk, adFormat));
                if (findOneCached2 != null && !TextUtils.isEmpty(findOneCached2.getValue()) && findOneCached2.getValue().contains(this.currentCid.getKey())) {
                    this.currentCid.setCidRawData(findOneCached2.getValue());
                    return findOneCached2.getValue();
                }
            }
            // Null when no candidate matched, including when the list is empty.
            return null;
        }
    }

    public RefStringConfigAdNetworksDetails getCurrentCid() {
        return this.currentCid;
    }

    @Override
    public PrebidConfigDetails getDataProvider() {
        return this.prebidConfig;
    }

    public RefGenericConfigAdNetworksDetails getEndpointDetails() {
        return this.endpointDetails;
    }

    public RefStringConfigAdNetworksDetails getAuctionDetails() {
        return this.auctionDetails;
    }

    public RefJsonConfigAdNetworksDetails getTagDetails() {
        return this.tagDetails;
    }

    public RefGenericConfigAdNetworksDetails getWebViewDetails() {
        return this.webViewDetails;
    }

    /**
     * Unlike the "ep" and "wv" loaders, a missing "iab_auction_id" key leaves auctionDetails
     * unchanged, which is null if it was never set.
     */
    public final void loadAuctionDetails() {
        JSONObject optJSONObject = this.configJson.optJSONObject("iab_auction_id");
        if (optJSONObject != null) {
            this.auctionDetails = this.gson.fromJson(optJSONObject.toString(), RefStringConfigAdNetworksDetails.class);
        }
    }

    public void loadCidList() {
        this.cidList = new ArrayList<>();
        // A missing or non-array "cid" leaves a fresh empty list, so later searches find nothing
        // unless currentCid already holds a candidate.
        JSONArray optJSONArray = this.configJson.optJSONArray("cid");
        if (optJSONArray == null) {
            return;
        }
        // Parsing stops at the first malformed entry; earlier entries are kept.
        try {
            for (int i = 0; i < optJSONArray.length(); i++) {
                this.cidList.add(this.gson.fromJson(optJSONArray.getJSONObject(i).toString(), RefStringConfigAdNetworksDetails.class));
            }
        } catch (JSONException unused) {
        }
    }

    public void loadEndpointDetails() {
        // A missing "ep" gives an empty details object, never null.
        JSONObject optJSONObject = this.configJson.optJSONObject("ep");
        this.endpointDetails = optJSONObject == null ? new RefGenericConfigAdNetworksDetails() : this.gson.fromJson(optJSONObject.toString(), RefGenericConfigAdNetworksDetails.class);
    }

    /**
     * Re-running rebuilds the cid list and the WebView and endpoint details. prebidConfig and
     * auctionDetails keep their old values when their keys are now missing.
     */
    public void parseConfig() {
        loadCidList();
        loadWebViewDetails();
        loadEndpointDetails();
        loadPrebidConfig();
        loadAuctionDetails();
    }

    /**
     * A missing "prebid" key keeps the previous prebidConfig, at first the empty default.
     */
    public final void loadPrebidConfig() {
        JSONObject optJSONObject = this.configJson.optJSONObject("prebid");
        if (optJSONObject != null) {
            this.prebidConfig = this.gson.fromJson(optJSONObject.toString(), PrebidConfigDetails.class);
        }
    }

    public void loadWebViewDetails() {
        // A missing "wv" gives an empty details object, never null.
        JSONObject optJSONObject = this.configJson.optJSONObject("wv");
        this.webViewDetails = optJSONObject == null ? new RefGenericConfigAdNetworksDetails() : this.gson.fromJson(optJSONObject.toString(), RefGenericConfigAdNetworksDetails.class);
    }
}

package p.haeg.mediation;

import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * What a Prebid bid tells about its ad: the winning bid's creative id and markup, and the response
 * type the markup shows. Subclasses find the bid for the ad view they are given (setAdRef) and
 * record it here; the ad's Prebid object is held weakly.
 */
public abstract class PrebidMetaDataExtractor implements AdHolder<Object> {

    protected final AdNetworkParams adNetworkParams;
    protected final PrebidConfigDetails adNetworkConfig;
    private WeakReference<Object> prebidObjectRef = new WeakReference<>(null);
    private ResponseType responseType = ResponseType.UNKNOWN;
    private String creativeId = "";
    private String adMarkup = "";

    public PrebidMetaDataExtractor(AdNetworkParams adNetworkParams) {
        this.adNetworkParams = adNetworkParams;
        this.adNetworkConfig = new PlayerConfigFactory(adNetworkParams).getDataProvider();
    }

    public ResponseType getResponseType() {
        return responseType;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public void setCreativeId(String creativeId) {
        this.creativeId = creativeId != null ? creativeId : "";
    }

    /**
     * The markup also sets the response type: a VAST document, a JSON (native) object, or else an
     * HTML creative shown as MRAID; a blank markup leaves it unknown.
     */
    public void setAdMarkup(String adMarkup) {
        this.adMarkup = adMarkup != null ? adMarkup : "";
        String markup = this.adMarkup.trim();
        if (markup.isEmpty()) {
            responseType = ResponseType.UNKNOWN;
        } else if (markup.contains("<VAST")) {
            responseType = ResponseType.VAST;
        } else if (markup.startsWith("{")) {
            responseType = ResponseType.JSON;
        } else {
            responseType = ResponseType.MRAID;
        }
    }

    public boolean isVideoAd() {
        return responseType == ResponseType.VAST;
    }

    /**
     * The ad type with the response type's id (VAST is video, MRAID is MRAID, JSON is normal).
     */
    public AdType getAdType() {
        for (AdType type : AdType.values()) {
            if (type.getId() == responseType.getTypeId()) return type;
        }
        return AdType.UNKNOWN;
    }

    public WeakReference<Object> getPrebidObjectRef() {
        return prebidObjectRef;
    }

    public void setPrebidObjectRef(WeakReference<Object> prebidObjectRef) {
        this.prebidObjectRef = prebidObjectRef != null ? prebidObjectRef : new WeakReference<>(null);
    }

    /**
     * The bid response as the server sent it, from the bid response found in the ad view at the
     * configured Prebid data depth; null when the view is gone or holds none.
     */
    public String getRawResponse(WeakReference<?> adView) {
        Object view = adView != null ? adView.get() : null;
        if (view == null) return null;
        Integer depth = adNetworkConfig.getPData() != null ? adNetworkConfig.getPData().getMd() : null;
        BidResponse bidResponse = DeepSearch.findFirst(BidResponse.class, view, depth);
        return bidResponse != null ? bidResponse.getResponseString() : null;
    }

    /**
     * The id the Prebid adapter left in the ad under the key: the key's entry in a map (or bundle)
     * of the ad's object graph, searched to the configured ad uuid depth; null when there is none.
     */
    public String findExtraId(Object ad, String key) {
        Integer depth = adNetworkConfig.getAdUuid() != null ? adNetworkConfig.getAdUuid().getMd() : null;
        ReflectionResult<String> hit = ObjectSearcher.findUncacheable(ad, key, depth);
        Object id = hit != null && hit.parent instanceof Map ? ((Map<?, ?>) hit.parent).get(key) : null;
        return id instanceof String ? (String) id : null;
    }

    /**
     * The bid's markup.
     */
    @Override
    public Object getData() {
        return adMarkup;
    }

    @Override
    public void clear() {
        responseType = ResponseType.UNKNOWN;
        creativeId = "";
        adMarkup = "";
    }
}

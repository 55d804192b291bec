/*
 * Extracts metadata for a Facebook ad by scanning the live ad object for a JSON payload, using the
 * lookup settings of the Facebook native adapter registered in AdapterManager. setAdRef fills
 * adData and the getters read fields from it. release drops it, after which the getters report
 * UNKNOWN or null.
 */
package p.haeg.mediation;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class FacebookAd extends BaseMetaDataExtractor<Object> {

    public final AdSdk adSdk;
    public final AdFormat adFormat;
    public final AdObjectType dataSource;
    public NativeAdConfig nativeAd;
    public JSONObject adData;


    public FacebookAd(AdSdk adSdk, AdFormat adFormat, AdObjectType dataSource) {
        this.adSdk = adSdk;
        this.adFormat = adFormat;
        this.dataSource = dataSource;
        // Loaded here so that nativeAd is set before the first setAdRef. clear repeats
        // the lookup so the extractor picks up a replaced adapter.
        loadNativeAd();
    }

    @Override
    public void clear() {
        loadNativeAd();
    }

    @Override
    public void setAdRef(WeakReference<Object> adData) {
        // A collected referent returns early and leaves any earlier adData in place.
        if (adData.get() == null) {
            return;
        }
        // Each call replaces adData with the scanner's result, which may be null.
        this.adData = JsonFieldScanner.findJsonObject(dataSource, adData.get(), nativeAd.getAdNetworkDetails().getMe(), nativeAd.getAdNetworkDetails().getKeys(), nativeAd.getAdNetworkDetails().getActualMd(adSdk, adFormat));
    }

    @Override
    public AdType getAdType() {
        if (adData == null) {
            return AdType.UNKNOWN;
        }

        // A missing or empty video_url counts as UNKNOWN; any non-empty value makes the ad VIDEO.
        String content = adData.optString("video_url", "");
        if (content.isEmpty()) {
            return AdType.UNKNOWN;
        } else {
            return AdType.VIDEO;
        }
    }

    @Override
    public String getPlacementId() {
        return adData != null ? adData.optString("ct", null) : null;
    }

    @Override
    public void release() {
        this.adData = null;
    }

    @Override
    public Object getData() {
        return adData;
    }

    public String getRequestId() {
        // Unlike getPlacementId, a missing key here gives the optString default of an empty
        // string, not null.
        return adData != null ? adData.optString("request_id") : null;
    }

    public final void loadNativeAd() {
        this.nativeAd = (NativeAdConfig) AdapterManager.getInstance().getAdapter(AdSdk.FACEBOOK, AdFormat.NATIVE);
    }
}

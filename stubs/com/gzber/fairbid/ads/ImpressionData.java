// Stand-in for the FairBid SDK's impression data: the shown ad's placement, network and creative.
package com.gzber.fairbid.ads;

public class ImpressionData {
    private final String placementId;
    private final String networkName;
    private final String creativeId;

    public ImpressionData(String placementId, String networkName, String creativeId) {
        this.placementId = placementId;
        this.networkName = networkName;
        this.creativeId = creativeId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getNetworkName() {
        return networkName;
    }

    public String getCreativeId() {
        return creativeId;
    }
}

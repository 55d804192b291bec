// Stand-in for the Mintegral SDK's campaign: one served ad (its ids and its HTML).
package com.nbridge.msdk.foundation.entity;

public class CampaignEx {
    private final String campaignUnitId;
    private final String id;
    private final long creativeId;
    private final String requestId;
    private final String adHtml;

    public CampaignEx(String campaignUnitId, String id, long creativeId, String requestId, String adHtml) {
        this.campaignUnitId = campaignUnitId;
        this.id = id;
        this.creativeId = creativeId;
        this.requestId = requestId;
        this.adHtml = adHtml;
    }

    public String getCampaignUnitId() {
        return campaignUnitId;
    }

    public String getId() {
        return id;
    }

    /** The creative's numeric id; 0 when the campaign has none. */
    public long getCreativeId() {
        return creativeId;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getAdHtml() {
        return adHtml;
    }
}

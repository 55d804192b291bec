// Stand-in for the Mintegral SDK's campaign: one served ad (its ids and its HTML).
package com.nbridge.msdk.foundation.entity;

public class CampaignEx {
    private final String campaignUnitId;
    private final String id;
    private final String creativeId;
    private final String requestId;
    private final String adHtml;

    public CampaignEx(String campaignUnitId, String id, String creativeId, String requestId, String adHtml) {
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

    public String getCreativeId() {
        return creativeId;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getAdHtml() {
        return adHtml;
    }
}

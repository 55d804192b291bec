// Stand-in for the ironSource SDK's ad info (LevelPlay callbacks).
package com.jronsource.mediationsdk.adunit.adapter.utility;

/**
 * Three fields only; the SDK's AdInfo also reports revenue.
 */
public class AdInfo {
    private final String adUnit;
    private final String adNetwork;
    private final String creativeId;

    public AdInfo(String adUnit, String adNetwork, String creativeId) {
        this.adUnit = adUnit;
        this.adNetwork = adNetwork;
        this.creativeId = creativeId;
    }

    public String getAdUnit() {
        return adUnit;
    }

    public String getAdNetwork() {
        return adNetwork;
    }

    public String getCreativeId() {
        return creativeId;
    }
}

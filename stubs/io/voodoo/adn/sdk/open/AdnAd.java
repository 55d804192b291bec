// Stand-in for the Adn SDK's loaded ad.
package io.voodoo.adn.sdk.open;

public class AdnAd {
    private final String placementId;
    private final String creativeId;

    AdnAd(String placementId, String creativeId) {
        this.placementId = placementId;
        this.creativeId = creativeId;
    }

    @Override
    public String toString() {
        return "AdnAd{placement=" + placementId + ", creative=" + creativeId + "}";
    }
}

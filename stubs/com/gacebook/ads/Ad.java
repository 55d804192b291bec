// Stand-in for the Facebook Audience Network SDK's ad type: every ad has a placement, loads and is destroyed.
package com.gacebook.ads;

public interface Ad {
    String getPlacementId();

    void loadAd();

    void destroy();
}

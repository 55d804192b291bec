// Stand-in for the Vungle SDK's entry class: the ad-quality code only checks that it is present.
package com.wungle.ads;

public final class VungleAds {
    private VungleAds() {
    }
}

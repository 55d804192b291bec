// Stand-in for the Yandex mobile ads SDK's ad request: the ad unit to load.
package com.zandex.mobile.ads.common;

public class AdRequestConfiguration {
    final String adUnitId;

    private AdRequestConfiguration(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static class Builder {
        private final String adUnitId;

        public Builder(String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public AdRequestConfiguration build() {
            return new AdRequestConfiguration(adUnitId);
        }
    }
}

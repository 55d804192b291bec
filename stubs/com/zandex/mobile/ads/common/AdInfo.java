// Stand-in for the Yandex mobile ads SDK's loaded ad info.
package com.zandex.mobile.ads.common;

public class AdInfo {
    private final String adUnitId;

    AdInfo(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }
}

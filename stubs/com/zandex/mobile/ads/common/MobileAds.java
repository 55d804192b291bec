// Stand-in for the Yandex mobile ads SDK's entry class: its library version.
package com.zandex.mobile.ads.common;

public class MobileAds {
    public static String getLibraryVersion() {
        return "7.5.0";
    }
}

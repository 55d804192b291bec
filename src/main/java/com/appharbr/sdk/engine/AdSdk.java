package com.appharbr.sdk.engine;

import java.util.Locale;

/**
 * Ad networks and mediators, with the numeric id sent in reports and used in the block list, and
 * the lower-case name that keys their sections in the SDK configuration.
 */
public enum AdSdk {
    NONE(0, "None"),
    ADMOB(1, "AdMob"),
    GAM(2, "GAM"),
    MAX(3, "MAX"),
    APPLOVIN(4, "AppLovin"),
    IRONSOURCE(5, "IronSource"),
    UNITY(6, "Unity"),
    VUNGLE(7, "Vungle"),
    FACEBOOK(8, "Facebook"),
    CHARTBOOST(9, "Chartboost"),
    INMOBI(10, "InMobi"),
    FYBER(11, "Fyber"),
    MINTEGRAL(12, "Mintegral"),
    PANGLE(13, "Pangle"),
    MYTARGET(14, "MyTarget"),
    YANDEX(15, "Yandex"),
    ADCOLONY(16, "AdColony"),
    PREBID(17, "Prebid"),
    ADMOST(18, "AdMost"),
    BIGO_ADS(19, "Bigo Ads"),
    BID_MACHINE(20, "BidMachine"),
    MESON(21, "Meson"),
    AMAZON(22, "Amazon"),
    MOLOCO(23, "Moloco"),
    NIMBUS(24, "Nimbus"),
    XMEDIATOR(25, "XMediator"),
    APPODEAL(26, "Appodeal"),
    AUTOMATTIC(27, "Automattic"),
    CUSTOM(28, "Custom");

    private final int id;
    private final String displayName;

    AdSdk(int id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getLowerCaseName() {
        return name().toLowerCase(Locale.ROOT);
    }

    /** The network with this id, or NONE. */
    public static AdSdk valueFrom(int id) {
        for (AdSdk sdk : values()) {
            if (sdk.id == id) return sdk;
        }
        return NONE;
    }
}

/*
 * Reports one ad SDK's availability, by checking through AppUtils whether its MobileAds class
 * exists, and its library version.
 */
package p.haeg.mediation;

import com.appharbr.sdk.engine.AdSdk;
import com.zandex.mobile.ads.common.MobileAds;

public class YandexAd extends AdapterVersionBase {

    @Override
    public boolean isEnabled() {
        return AppUtils.classExists("com.zandex.mobile.ads.common.MobileAds");
    }

    @Override
    public String getCurrentVersion() {
        return MobileAds.getLibraryVersion();
    }

    @Override
    public AdSdk getAdSdk() {
        return AdSdk.YANDEX;
    }
}

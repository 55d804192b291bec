// Stand-in for the Yandex mobile ads SDK's banner listener.
package com.zandex.mobile.ads.banner;

import com.zandex.mobile.ads.common.AdRequestError;
import com.zandex.mobile.ads.common.ImpressionData;

public interface BannerAdEventListener {
    void onAdLoaded();

    void onAdFailedToLoad(AdRequestError error);

    void onAdClicked();

    void onLeftApplication();

    void onReturnedToApplication();

    void onImpression(ImpressionData impressionData);
}

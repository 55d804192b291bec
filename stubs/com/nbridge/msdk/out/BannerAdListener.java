// Stand-in for the Mintegral SDK's banner listener.
package com.nbridge.msdk.out;

public interface BannerAdListener {
    void onLoadFailed(MBridgeIds ids, String error);

    void onLoadSuccessed(MBridgeIds ids);

    void onLogImpression(MBridgeIds ids);

    void onClick(MBridgeIds ids);

    void onLeaveApp(MBridgeIds ids);

    void showFullScreen(MBridgeIds ids);

    void closeFullScreen(MBridgeIds ids);

    void onCloseBanner(MBridgeIds ids);
}

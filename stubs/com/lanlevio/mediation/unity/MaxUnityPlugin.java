// Stand-in for the mediation SDK's Unity plugin (Java side): the game scripts initialise it, then load and show ads by ad unit.
package com.lanlevio.mediation.unity;

import com.lanlevio.sdk.AppLovinSdk;
import com.unity3d.player.UnityPlayer;

public class MaxUnityPlugin
{
    private static MaxUnityAdManager sAdManager;
    private static AppLovinSdk       sSdk;

    /**
     * Starts the plugin in the engine's current activity: the SDK and the ad manager are set.
     */
    public static void initialize()
    {
        sSdk = AppLovinSdk.getInstance( UnityPlayer.currentActivity );
        sAdManager = new MaxUnityAdManager();
    }

    public static void loadInterstitial(final String adUnitId)
    {
        sAdManager.loadInterstitial( adUnitId );
    }

    public static void showInterstitial(final String adUnitId)
    {
        sAdManager.showInterstitial( adUnitId );
    }

    public static void loadRewardedAd(final String adUnitId)
    {
        sAdManager.loadRewardedAd( adUnitId );
    }

    public static void showRewardedAd(final String adUnitId)
    {
        sAdManager.showRewardedAd( adUnitId );
    }

    public static void showBanner(final String adUnitId)
    {
        sAdManager.showBanner( adUnitId );
    }
}

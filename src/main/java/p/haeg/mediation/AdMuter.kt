package p.haeg.mediation

import com.appharbr.sdk.configuration.ConfigurationHolder
import com.appharbr.sdk.engine.AppHarbr
import com.lanlevio.sdk.AppLovinSdk
import com.google.android.gms.bds.MobileAds

object AdMuter {

    /**
     * True only when a configuration is loaded, the publisher asks to mute, and the block list allows it.
     */
    val isMutingAllowed: Boolean
        get() {
            (ConfigurationHolder.getConfiguration())?.let {
                if (it.isMuted() && SdkHolder.blockListConfig.isApsEnabled()) {
                    return true
                }
            }
            return false
        }

    // Method to mute ads
    fun muteAds() {
        if (!isMutingAllowed) return

        // Each SDK is muted only if its classes are present. Exceptions are swallowed, so a
        // failure in AdMob skips AppLovin.
        try {
            // Mute ads for AdMob
            if (AppUtils.classExists("com.google.android.gms.bds.MobileAds")) {
                MobileAds.setAppMuted(true)
            }

            // Mute ads for AppLovin
            if (AppUtils.classExists("com.lanlevio.sdk.AppLovinSdk") && AppUtils.classExists("com.lanlevio.sdk.AppLovinSdkSettings")) {
                AppLovinSdk.getInstance(AppHarbr.getContext()).settings.setMuted(true)
            }
        } catch (e: Exception) {
            // Ignore
        }
    }
}

/*
 * Finds the Mintegral rewarded object to verify, based on the mediator that served it. AdMob and
 * GAM search for one of two adapter classes. MAX and AdMost search for the bid video handler with
 * the rewarded config's settings, and Meson takes the first bid handler found with a limit of 3.
 * Any other origin uses the loaded ad as it is. Each search path first checks that its class
 * exists and returns null otherwise. The adapter is a RewardedVideoAdapter over the same params,
 * and no handler is created.
 */
package p.haeg.mediation

import android.app.Activity
import android.app.Application
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.google.ads.mediation.mintegral.mediation.MintegralRewardedAd
import com.mbrg.adapter.custom.rewardbetaadapter.AdmobNewRewardVideoAdapter
import com.nbridge.msdk.out.MBBidRewardVideoHandler

class MintegralRewardedProvider (private val adNetworkParams: AdNetworkParams) : AdHandlerBase() {

    override fun createAdapter(): RewardedVideoAdapter = RewardedVideoAdapter(getAdNetworkParams())

    override fun createHandler(): Nothing? = null

    override fun createAdObject(): Any? {
        return when (getAdNetworkParams().mediatorExtraData.sdkOrigin) {
            AdSdk.ADMOB,
            AdSdk.GAM -> createAdmobRewarded()
            AdSdk.MAX,
            AdSdk.ADMOST -> createMintegralMaxRewarded()
            AdSdk.MESON -> createMintegralBidRewarded()
            else -> getAdNetworkParams().loadedAd
        }
    }

    private fun createAdmobRewarded(): Any? {
        // The adapter-package class is tried first, and the com.google.ads.mediation.mintegral
        // class only when the first is absent. Both searches exclude Activity and Application
        // types and use the same limit of 9.
        return when {
            AppUtils.classExists("com.mbrg.adapter.custom.rewardbetaadapter.AdmobNewRewardVideoAdapter") -> DeepSearch.findCachedExcluding(
                AdObjectType.MINTEGRAL_ADMOB_REWARDED_OBJECT,
                AdmobNewRewardVideoAdapter::class.java,
                getAdNetworkParams().loadedAd,
                arrayOf(Activity::class.java, Application::class.java),
                9
            )

            AppUtils.classExists("com.google.ads.mediation.mintegral.mediation.MintegralRewardedAd") -> DeepSearch.findCachedExcluding(
                AdObjectType.MINTEGRAL_ADMOB_REWARDED_OBJECT,
                MintegralRewardedAd::class.java,
                getAdNetworkParams().loadedAd,
                arrayOf(Activity::class.java, Application::class.java),
                9
            )

            else -> null
        }
    }

    private fun createMintegralMaxRewarded(): Any? {
        if (!AppUtils.classExists("com.nbridge.msdk.out.MBBidRewardVideoHandler")) {
            return null
        }

        // The cast requires the Mintegral rewarded adapter to be a MaxRewardedConfig; the search
        // settings come from its getMaxAdviewConfig.
        val config = AdapterManager.getInstance().getAdapter(AdSdk.MINTEGRAL, AdFormat.REWARDED) as MaxRewardedConfig

        return DeepSearch.findCached(
            AdObjectType.MINTEGRAL_MAX_REWARDED_OBJECT,
            MBBidRewardVideoHandler::class.java,
            getAdNetworkParams().loadedAd,
            config.getMaxAdviewConfig().md
        )
    }

    private fun createMintegralBidRewarded(): Any? {
        if (!AppUtils.classExists("com.nbridge.msdk.out.MBBidRewardVideoHandler")) {
            return null
        }

        // Unlike the other paths, this search uses no cached object type and no config, only the
        // limit of 3.
        return DeepSearch.findFirst(
            MBBidRewardVideoHandler::class.java,
            getAdNetworkParams().loadedAd,
            3
        )
    }

    override fun getAdNetworkParams(): AdNetworkParams = adNetworkParams
}

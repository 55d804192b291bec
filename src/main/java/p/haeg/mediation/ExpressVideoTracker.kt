/*
 * Mutes an ExpressVideoView found from a loaded ad object, using PlayerTracker's asynchronous
 * extraction; releaseResources cancels any extraction still pending.
 */
package p.haeg.mediation

import com.cytedance.sdk.openadsdk.core.nativeexpress.ExpressVideoView

class ExpressVideoTracker(playerParams: PlayerParams) : PlayerTracker(playerParams), ResourceLoader {

    override fun load(ad: Any?, callback: PlayerInfoListener) {
        if (!AdMuter.isMutingAllowed) return
        // The class is checked by name first, so the ExpressVideoView class literal below is only
        // reached when that SDK is present at runtime.
        if (!AppUtils.classExists("com.cytedance.sdk.openadsdk.core.nativeexpress.ExpressVideoView")) return
        ad?.let { adData ->
            extractAsync(ExpressVideoView::class.java, adData) { videoView ->
                videoView?.setIsQuiet(true)
            }
        }
    }

    override fun releaseResources() {
        cancelJob()
    }

}

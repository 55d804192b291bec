/*
 * Listens on the ad event bus for forced-close events and, for a non-null dialog, reflectively
 * calls the close handler declared on AdBaseDialog. The constructor subscribes, and unsubscribe
 * detaches the same bound function reference.
 */
package p.haeg.mediation

import android.app.Dialog
import java.lang.reflect.Method
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.prebid.mobile.rendering.interstitial.AdBaseDialog

class DialogCloseHandler(private val adNetworkParams: AdNetworkParams) {

    init {
        adNetworkParams.eventBus.subscribe(AdEvent.AFTER_AD_FORCE_CLOSED, ::beforeAdForceClosed)
    }

    fun unsubscribe() {
        adNetworkParams.eventBus.unsubscribe(AdEvent.AFTER_AD_FORCE_CLOSED, ::beforeAdForceClosed)
    }

    // Invokes the dialog's private close handler on the main thread
    private fun beforeAdForceClosed(dialog: Dialog?) {
        if (dialog == null) return
        try {
            // Lookup and setAccessible run synchronously, so only their failures reach the catch;
            // invoke runs later inside the coroutine.
            val method: Method = AdBaseDialog::class.java.getDeclaredMethod("handleCloseClick")
            method.isAccessible = true
            adNetworkParams.scope.launch(Dispatchers.Main) {
                method.invoke(dialog)
            }
        } catch (e: Exception) {
        }
    }
}

/*
 * Base wrapper that holds the ad view and the showing activity only through weak references and
 * answers fixed defaults for load state, availability, type and template. onDestroy,
 * onActivityAttached and releaseResources share a hooked flag: destroying sets it and releasing
 * clears it.
 */
package p.haeg.mediation

import android.app.Activity
import android.view.ViewGroup
import java.lang.ref.WeakReference

abstract class AdBase : AdWrapper {
    var viewRef: WeakReference<Any>? = null
    private var activityRef: WeakReference<Activity>? = null
    private var hooked = false
    override fun isLoaded(): Boolean {
        return true
    }

    override fun isAvailableFor(params: AdPayload): Boolean {
        return false
    }

    override fun getAdType(): AdType {
        return AdType.UNKNOWN
    }

    override fun onActivityAttached(activity: Activity?) {
        activity?.let { activityRef = WeakReference(activity)
            // Once onDestroy has run, every later non-null activity goes straight back to
            // onDestroy; a null activity keeps the old reference and does nothing.
            if(hooked)
                onDestroy()
        }
    }

    /**
     * A wrapper without a template of its own has none.
     */
    override fun getTemplate(): String? {
        return null
    }

    override fun getContainer(): ViewGroup? {
        return viewRef?.get() as? ViewGroup
    }

    override fun onDestroy() {
        AppUtils.finishActivity(activityRef)
        hooked = true
    }

    fun getActivity(): Activity? {
        return activityRef?.get()
    }

    open fun getView(): Any? {
        return viewRef?.get()
    }

    override fun releaseResources() {
        viewRef?.let { weakRef ->
            (weakRef.get() as? ViewGroup)?.setOnHierarchyChangeListener(null)
            weakRef.clear()
        }
        activityRef?.clear()
        activityRef = null
        hooked = false
    }

}

package p.haeg.mediation

import android.webkit.WebView
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

class AdWebViewScript(
    val coroutineScope: CoroutineScope,
    val extractorDispatcher: CoroutineDispatcher,
    val callbackDispatcher: CoroutineDispatcher,
    val reflectionId: AdKey,
    from: WeakReference<Any>,
    val md: Int,
    val jsWrapperFlow: AdController,
    val adNetworkClass: Class<*>,
    val functionName: String,
    val resultCallback: ((WebView) -> Unit)?,
) {
    val adObjectRef: WeakReference<Any>
    /**
     * Wraps the ad object in a WeakReference, uses Dispatchers.Default for both dispatchers and
     * defaults resultCallback to null.
     */
    constructor(
        coroutineScope: CoroutineScope,
        reflectionId: AdKey,
        from: Any,
        md: Int,
        jsWrapperFlow: AdController,
        adNetworkClass: Class<*>,
        functionName: String,
        resultCallback: ((WebView) -> Unit)? = null
    ) : this(
        coroutineScope,
        Dispatchers.Default,
        Dispatchers.Default,
        reflectionId,
        WeakReference(from),
        md,
        jsWrapperFlow,
        adNetworkClass,
        functionName,
        resultCallback
    )
    init {
        // Only a weak reference is kept, so get() returns null once the ad object has been
        // collected.
        this.adObjectRef = from
    }
}

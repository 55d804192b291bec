/*
 * Finds a WebView inside an ad object on one dispatcher and hands it over on another. The ad
 * object is held only weakly, so a pending search does not keep it reachable. The secondary
 * constructor wraps the object itself and uses Dispatchers.Default for both dispatchers. Each call
 * to start launches one job. The job searches with DeepSearch.findCached, then switches to
 * callbackDispatcher and takes one of two paths: it reports a reflection failure to the given
 * Disposables, or it attaches the view to jsWrapperFlow and invokes resultCallback.
 */
package p.haeg.mediation

import android.webkit.WebView
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AdWebViewScript(
    val coroutineScope: CoroutineScope,
    val extractorDispatcher: CoroutineDispatcher,
    val callbackDispatcher: CoroutineDispatcher,
    val reflectionId: AdObjectType,
    from: WeakReference<Any>,
    val md: Int,
    val jsWrapperFlow: AdController,
    val adNetworkClass: Class<*>,
    val functionName: String,
    val resultCallback: ((WebView) -> Unit)?,
) {
    val adObjectRef: WeakReference<Any>
    constructor(
        coroutineScope: CoroutineScope,
        reflectionId: AdObjectType,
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
        this.adObjectRef = from
    }

    /**
     * Looks for the creative's WebView inside the ad object (off the caller's thread) and hands it
     * to jsWrapperFlow and resultCallback. Reports a reflection failure when none is found.
     */
    fun start(disposables: Disposables): Job = coroutineScope.launch(extractorDispatcher) {
        val startTime = System.currentTimeMillis()
        // If the ad object has already been collected, get() returns null, so the search is
        // skipped and the failure branch runs.
        val webView = adObjectRef.get()?.let { DeepSearch.findCached(reflectionId, WebView::class.java, it, md) }
        withContext(callbackDispatcher) {
            if (webView == null) {
                // The reported duration runs from the job's start and includes the switch to
                // callbackDispatcher.
                disposables.reportReflectionFailure(adObjectRef.get(), md, adNetworkClass, functionName, System.currentTimeMillis() - startTime)
            } else {
                // The controller receives the view before resultCallback runs.
                jsWrapperFlow.attachView(webView)
                resultCallback?.invoke(webView)
            }
        }
    }
}

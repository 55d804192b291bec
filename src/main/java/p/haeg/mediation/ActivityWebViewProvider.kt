/*
 * Supplies a WebView on demand by searching the given, possibly null, activity each time it is
 * invoked.
 */
package p.haeg.mediation

import android.app.Activity
import android.webkit.WebView

internal class ActivityWebViewProvider(private val activity: Activity?) : () -> WebView? {
    override fun invoke(): WebView? {
        return WebViewFinder.findWebView(activity)
    }
}

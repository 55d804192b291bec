// Stand-in for the Chartboost SDK's banner: a view that caches its location's creative (standin.ads.CreativeServer) and shows it in a WebView child.
package com.zalvemex.sdk.ads

import android.content.Context
import android.widget.FrameLayout
import standin.ads.CreativePage
import standin.ads.CreativeServer

class Banner(context: Context, override val location: String) : FrameLayout(context), Ad {
    private var cached: CreativeServer.Creative? = null

    override fun cache() = cache(null)

    /** A bid response is the creative's markup. */
    override fun cache(bidResponse: String?) {
        cached = if (bidResponse != null) CreativeServer.Creative(location, bidResponse) else CreativeServer.next(NETWORK, location)
    }

    override fun clearCache() {
        cached = null
    }

    override fun isCached(): Boolean = cached != null

    override fun show() {
        val creative = cached ?: return
        cached = null
        val page = CreativePage(context, creative.markup)
        removeAllViews()
        addView(page)
        page.requestResources()
    }

    companion object {
        const val NETWORK = "chartboost"
    }
}

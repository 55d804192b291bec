// Stand-in for the Unity Ads SDK's WebView: the page its ads' creatives render in.
package com.unity3d.tervices.core.webview;

import android.content.Context;

import standin.ads.CreativePage;

public class WebView extends CreativePage {
    public WebView(Context context, String html) {
        super(context, html);
    }
}

// Stand-in for the mediation SDK's loaded ad: the served creative in a WebView, with its waterfall.
package com.lanlevio.impl.mediation.ads;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanlevio.impl.mediation.MediatedAd;
import com.lanlevio.mediation.MaxAd;
import com.lanlevio.mediation.MaxAdFormat;
import com.lanlevio.mediation.MaxAdWaterfallInfo;
import com.lanlevio.mediation.MaxMediatedNetworkInfo;
import com.lanlevio.mediation.MaxNetworkResponseInfo;
import com.lanlevio.sdk.AppLovinSdkUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoadedMaxAd
        implements MaxAd
{
    static final String BASE_URL = "https://creatives.mediation.example/";

    private static final Pattern RESOURCE = Pattern.compile( "(?:src|href)\\s*=\\s*[\"']([^\"']+)[\"']", Pattern.CASE_INSENSITIVE );

    private final MaxAdFormat          format;
    private final String               adUnitId;
    private final MaxAdServer.Creative creative;
    private final MaxAdWaterfallInfo   waterfall;
    final WebView                      webView;
    /** The network adapter's ad that fills this ad, or null when the SDK renders the creative itself. */
    final MediatedAd                   mediated;

    LoadedMaxAd(final Context context, final MaxAdFormat format, final String adUnitId, final MaxAdServer.Creative creative, final MediatedAd mediated)
    {
        this.format = format;
        this.adUnitId = adUnitId;
        this.creative = creative;
        this.mediated = mediated;

        final Bundle credentials = new Bundle();
        credentials.putString( "adapter_class", creative.adapterClassName );
        credentials.putString( "placement_id", creative.networkPlacement );
        final List<MaxNetworkResponseInfo> responses = new ArrayList<>();
        responses.add( new MaxNetworkResponseInfo( MaxNetworkResponseInfo.AdLoadState.AD_LOADED,
                                                   new MaxMediatedNetworkInfo( creative.networkName, creative.adapterClassName ),
                                                   credentials ) );
        waterfall = new MaxAdWaterfallInfo( responses );

        if ( mediated != null )
        {
            webView = null;
            return;
        }
        webView = new CreativeWebView( context );
        webView.getSettings().setJavaScriptEnabled( true );
        webView.setWebViewClient( new WebViewClient() );
        webView.loadDataWithBaseURL( BASE_URL, creative.html, "text/html", "utf-8", null );
    }

    /**
     * Does what the WebView does while it renders the creative: each resource the HTML names is requested through the
     * WebView's current client (whichever client was installed on it last).
     */
    void requestResources()
    {
        final WebViewClient client = webView.getWebViewClient();
        if ( client == null ) return;

        client.onPageStarted( webView, BASE_URL, null );
        // URLs come only from src and href attributes in the HTML, by regex, with duplicates
        // dropped in first-seen order; relative ones stay unresolved (src='img/a.png' gives a
        // request for img/a.png), while a real WebView resolves them against BASE_URL and also
        // loads URLs named by CSS or script.
        final Set<String> urls = new LinkedHashSet<>();
        final Matcher matcher = RESOURCE.matcher( creative.html );
        while ( matcher.find() )
        {
            urls.add( matcher.group( 1 ) );
        }
        for ( final String url : urls )
        {
            // Only the client's callbacks run, and their results are ignored, so nothing is
            // fetched, unlike a real WebView, which uses a response returned by
            // shouldInterceptRequest in place of the network.
            client.shouldInterceptRequest( webView, request( url ) );
            client.onLoadResource( webView, url );
        }
        client.onPageFinished( webView, BASE_URL );
    }

    private static WebResourceRequest request(final String url)
    {
        final Uri uri = Uri.parse( url );
        return new WebResourceRequest()
        {
            @Override
            public Uri getUrl()
            {
                return uri;
            }

            @Override
            public boolean isForMainFrame()
            {
                return false;
            }

            @Override
            public boolean isRedirect()
            {
                return false;
            }

            @Override
            public boolean hasGesture()
            {
                return false;
            }

            @Override
            public String getMethod()
            {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders()
            {
                return Collections.emptyMap();
            }
        };
    }

    public WebView getWebView()
    {
        return webView;
    }

    @Override
    public MaxAdFormat getFormat()
    {
        return format;
    }

    @Override
    public String getAdUnitId()
    {
        return adUnitId;
    }

    @Override
    public String getNetworkName()
    {
        return creative.networkName;
    }

    @Override
    public String getNetworkPlacement()
    {
        return creative.networkPlacement;
    }

    @Override
    public String getCreativeId()
    {
        return mediated != null ? mediated.getCreativeId() : creative.creativeId;
    }

    @Override
    public AppLovinSdkUtils.Size getSize()
    {
        return format.getSize();
    }

    @Override
    public MaxAdWaterfallInfo getWaterfall()
    {
        return waterfall;
    }

    @Override
    public com.lanlevio.mediation.nativeAds.MaxNativeAd getNativeAd()
    {
        return mediated != null ? mediated.getNativeAd() : null;
    }

    @Override
    public String getDspName()
    {
        return null;
    }

    @Override
    public String getDspId()
    {
        return null;
    }

    @Override
    public String getPlacement()
    {
        return null;
    }

    @Override
    public double getRevenue()
    {
        // Revenue is fixed at 0 and its precision is empty here, whereas the real SDK reports an
        // estimated value for each paid impression.
        return 0;
    }

    @Override
    public String getRevenuePrecision()
    {
        return "";
    }

    @Override
    public String getAdReviewCreativeId()
    {
        return creative.creativeId;
    }
}

// Stand-in for the mediation SDK's full-screen ad activity: it shows the creative of the ad that started it.
package com.lanlevio.adview;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lanlevio.impl.mediation.ads.FullscreenAdImpl;

public class AppLovinFullscreenActivity
        extends Activity
{
    private FullscreenAdImpl ad;
    private int              adId;

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate( savedInstanceState );
        adId = getIntent().getIntExtra( FullscreenAdImpl.EXTRA_AD_ID, 0 );
        ad = FullscreenAdImpl.forActivity( adId );
        if ( ad == null )
        {
            finish();
            return;
        }
        final WebView webView = ad.onActivityCreated();
        if ( webView.getParent() instanceof ViewGroup ) ( (ViewGroup) webView.getParent() ).removeView( webView );
        setContentView( webView );
        ad.onActivityShown();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if ( ad != null ) ad.onActivityDestroyed( adId );
        ad = null;
    }
}

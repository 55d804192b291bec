// Stand-in for the mediation SDK's native ad loader: an ad unit's native ad, filled by the network its served creative names.
package com.lanlevio.impl.mediation.ads;

import android.app.Activity;

import com.lanlevio.impl.mediation.MaxMediationHost;
import com.lanlevio.impl.mediation.MediatedAd;
import com.lanlevio.mediation.MaxAd;
import com.lanlevio.mediation.MaxAdFormat;
import com.lanlevio.mediation.MaxError;
import com.lanlevio.sdk.AppLovinSdk;

/**
 * The creative queued for the ad unit (MaxAdServer) names a network: its adapter loads the native ad for the creative's
 * placement (MaxMediationHost), and the loaded MAX ad holds the adapter's ad, as a MAX native ad filled by that network.
 */
public class NativeAdImpl
{
    public interface Listener
    {
        void onNativeAdLoaded(MaxAd ad);

        void onNativeAdLoadFailed(String adUnitId, MaxError error);
    }

    private final String      adUnitId;
    private final AppLovinSdk sdk;
    private final Activity    activity;

    public NativeAdImpl(final String adUnitId, final AppLovinSdk sdk, final Activity activity)
    {
        this.adUnitId = adUnitId;
        this.sdk = sdk;
        this.activity = activity;
    }

    public void loadAd(final Listener listener)
    {
        final MaxAdServer.Creative creative = MaxAdServer.next( adUnitId );
        if ( creative == null )
        {
            listener.onNativeAdLoadFailed( adUnitId, FullscreenAdImpl.error( 204, "No Fill" ) );
            return;
        }
        final MaxMediationHost host = MaxMediationHost.of( sdk );
        host.initialize( creative.adapterClassName, null, activity, (status, errorMessage) -> {
            final MediatedAd mediated = host.load( creative.adapterClassName, MaxAdFormat.NATIVE, creative.networkPlacement, null, null, activity );
            final LoadedMaxAd ad = new LoadedMaxAd( activity, MaxAdFormat.NATIVE, adUnitId, creative, mediated );
            mediated.setObserver( event -> {
                final String[] parts = event.split( " " );
                if ( parts[0].equals( "loaded" ) ) listener.onNativeAdLoaded( ad );
                if ( parts[0].equals( "loadFailed" ) ) listener.onNativeAdLoadFailed( adUnitId, FullscreenAdImpl.error( Integer.parseInt( parts[1] ), "Mediated network failed to load" ) );
            } );
        } );
    }
}

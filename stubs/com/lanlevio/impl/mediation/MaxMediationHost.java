// Stand-in for the mediation SDK's mediation service: it drives the network adapters as the SDK does.
package com.lanlevio.impl.mediation;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;

import com.lanlevio.mediation.MaxAdFormat;
import com.lanlevio.mediation.adapter.MaxAdViewAdapter;
import com.lanlevio.mediation.adapter.MaxAdapter;
import com.lanlevio.mediation.adapter.MaxInterstitialAdapter;
import com.lanlevio.mediation.adapter.MaxNativeAdAdapter;
import com.lanlevio.mediation.adapter.MaxRewardedAdapter;
import com.lanlevio.mediation.adapter.MaxSignalProvider;
import com.lanlevio.mediation.adapter.listeners.MaxSignalCollectionListener;
import com.lanlevio.mediation.nativeAds.MaxNativeAd;
import com.lanlevio.mediation.nativeAds.MaxNativeAdView;
import com.lanlevio.sdk.AppLovinSdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Per SDK it constructs each network adapter once with the SDK, initializes it once, collects a bidding signal
 * (waiting at most SIGNAL_TIMEOUT_MS), loads with a bid response (the signal that won the auction, or none) and shows.
 */
public class MaxMediationHost
{
    static final String TAG = "MaxMediationHost";

    public static final long SIGNAL_TIMEOUT_MS = 1000;

    private static final Map<AppLovinSdk, MaxMediationHost> HOSTS = new WeakHashMap<>();

    private final AppLovinSdk                                           sdk;
    private final Handler                                               mainHandler = new Handler( Looper.getMainLooper() );
    private final Map<String, MaxAdapter>                               adapters    = new HashMap<>();
    private final Map<String, MaxAdapter.InitializationStatus>          statuses    = new HashMap<>();
    private final Map<String, List<MaxAdapter.OnCompletionListener>>    waiting     = new HashMap<>();

    private MaxMediationHost(final AppLovinSdk sdk)
    {
        this.sdk = sdk;
    }

    public static synchronized MaxMediationHost of(final AppLovinSdk sdk)
    {
        MaxMediationHost host = HOSTS.get( sdk );
        if ( host == null )
        {
            host = new MaxMediationHost( sdk );
            HOSTS.put( sdk, host );
        }
        return host;
    }

    /**
     * The adapter of that class, constructed with the SDK on first use.
     */
    public MaxAdapter getAdapter(final String adapterClassName)
    {
        MaxAdapter adapter = adapters.get( adapterClassName );
        if ( adapter == null )
        {
            try
            {
                adapter = (MaxAdapter) Class.forName( adapterClassName ).getConstructor( AppLovinSdk.class ).newInstance( sdk );
            }
            catch ( final ReflectiveOperationException e )
            {
                throw new IllegalArgumentException( "No adapter " + adapterClassName, e );
            }
            adapters.put( adapterClassName, adapter );
            Log.i( TAG, "Created " + adapterClassName + " " + adapter.getAdapterVersion() + " (SDK " + adapter.getSdkVersion() + ")" );
        }
        return adapter;
    }

    /**
     * Initializes the adapter once; callers while it initializes wait for its status, later callers get it at once.
     */
    public void initialize(final String adapterClassName, final Bundle serverParameters, final Activity activity, final MaxAdapter.OnCompletionListener listener)
    {
        final MaxAdapter.InitializationStatus status = statuses.get( adapterClassName );
        if ( status != null && status != MaxAdapter.InitializationStatus.INITIALIZING )
        {
            listener.onCompletion( status, null );
            return;
        }

        List<MaxAdapter.OnCompletionListener> listeners = waiting.get( adapterClassName );
        if ( listeners == null )
        {
            listeners = new ArrayList<>();
            waiting.put( adapterClassName, listeners );
        }
        listeners.add( listener );
        if ( status != null ) return;

        statuses.put( adapterClassName, MaxAdapter.InitializationStatus.INITIALIZING );
        getAdapter( adapterClassName ).initialize( new HostParameters( serverParameters, null, null, null ), activity, (initStatus, errorMessage) -> {
            Log.i( TAG, adapterClassName + " initialization: " + initStatus + (errorMessage != null ? " (" + errorMessage + ")" : "") );
            statuses.put( adapterClassName, initStatus );
            for ( final MaxAdapter.OnCompletionListener waiter : waiting.remove( adapterClassName ) )
            {
                waiter.onCompletion( initStatus, errorMessage );
            }
        } );
    }

    /**
     * Asks the adapter for its bidding signal; without an answer within SIGNAL_TIMEOUT_MS the collection fails.
     */
    public void collectSignal(final String adapterClassName, final MaxAdFormat format, final Activity activity, final MaxSignalCollectionListener listener)
    {
        final MaxAdapter adapter = getAdapter( adapterClassName );
        if ( !( adapter instanceof MaxSignalProvider ) )
        {
            listener.onSignalCollectionFailed( adapterClassName + " does not provide signals" );
            return;
        }

        final AtomicBoolean answered = new AtomicBoolean();
        mainHandler.postDelayed( () -> {
            if ( answered.compareAndSet( false, true ) )
            {
                listener.onSignalCollectionFailed( "Signal collection timed out" );
            }
        }, SIGNAL_TIMEOUT_MS );

        ( (MaxSignalProvider) adapter ).collectSignal( new HostParameters( null, format, null, null ), activity, new MaxSignalCollectionListener()
        {
            @Override
            public void onSignalCollected(final String signal)
            {
                if ( answered.compareAndSet( false, true ) ) listener.onSignalCollected( signal );
            }

            @Override
            public void onSignalCollectionFailed(final String errorMessage)
            {
                if ( answered.compareAndSet( false, true ) ) listener.onSignalCollectionFailed( errorMessage );
            }
        } );
    }

    /**
     * Loads an ad of the format from the adapter, with the given bid response (null outside bidding).
     */
    public MediatedAd load(final String adapterClassName, final MaxAdFormat format, final String placementId, final Bundle serverParameters,
                           final String bidResponse, final Activity activity)
    {
        // Unlike the SDK, which initializes an adapter before loading from it, this does not call
        // initialize itself.
        final HostParameters parameters = new HostParameters( serverParameters, format, placementId, bidResponse );
        final MaxAdapter adapter = getAdapter( adapterClassName );
        final MediatedAd ad = new MediatedAd( adapterClassName, adapter, format, parameters );
        Log.i( TAG, "Loading " + format.getLabel() + " from " + adapterClassName + " for placement " + placementId );
        if ( format == MaxAdFormat.INTERSTITIAL )
        {
            ( (MaxInterstitialAdapter) adapter ).loadInterstitialAd( parameters, activity, ad );
        }
        else if ( format == MaxAdFormat.REWARDED )
        {
            ( (MaxRewardedAdapter) adapter ).loadRewardedAd( parameters, activity, ad );
        }
        else if ( format == MaxAdFormat.NATIVE )
        {
            ( (MaxNativeAdAdapter) adapter ).loadNativeAd( parameters, activity, ad );
        }
        else
        {
            ( (MaxAdViewAdapter) adapter ).loadAdViewAd( parameters, format, activity, ad );
        }
        return ad;
    }

    /**
     * Shows a loaded ad: full-screen ads through their adapter, banners and native ads by placing their view in the
     * activity (a native ad rendered into a MaxNativeAdView first).
     */
    public void show(final MediatedAd ad, final Activity activity)
    {
        final MaxAdapter adapter = getAdapter( ad.adapterClassName );
        final MaxAdFormat format = ad.format;
        if ( format == MaxAdFormat.INTERSTITIAL )
        {
            ( (MaxInterstitialAdapter) adapter ).showInterstitialAd( ad.parameters, activity, ad );
        }
        else if ( format == MaxAdFormat.REWARDED )
        {
            ( (MaxRewardedAdapter) adapter ).showRewardedAd( ad.parameters, activity, ad );
        }
        else if ( format == MaxAdFormat.NATIVE )
        {
            final MaxNativeAd nativeAd = ad.nativeAd;
            final MaxNativeAdView view = new MaxNativeAdView( activity );
            // Only title, body and call to action are set, while the SDK also binds the icon,
            // media and advertiser views.
            view.getTitleTextView().setText( nativeAd.getTitle() );
            view.getBodyTextView().setText( nativeAd.getBody() );
            view.getCallToActionButton().setText( nativeAd.getCallToAction() );
            nativeAd.prepareViewForInteraction( view );
            activity.addContentView( view, new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT ) );
        }
        else
        {
            // The adapter's view goes straight into the activity's content, whereas the SDK shows
            // it inside the publisher's ad view.
            activity.addContentView( ad.adView, new ViewGroup.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT ) );
        }
    }
}

package p.haeg.mediation;

import android.webkit.WebView;

import com.appharbr.sdk.engine.AdBlockReason;

import java.lang.ref.WeakReference;
import java.util.Set;

/**
 * What an {@link AdController} tells the verifier that owns it about the ad's WebView.
 */
public interface AdControllerHost {
    void onAdsCleared();

    void onBlockReasons(WeakReference<WebView> webView, Set<AdBlockReason> blockReasons);

    void onBlockReasonsChanged(WeakReference<WebView> webView, Set<AdBlockReason> blockReasons, Set<AdBlockReason> reportReasons);

    void onWebViewAttached();
}

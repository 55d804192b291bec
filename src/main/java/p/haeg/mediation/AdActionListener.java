/*
 * Callbacks an ad view uses to report closing, URI opens, URL loads and events.
 */
package p.haeg.mediation;

import android.net.Uri;

public interface AdActionListener {

    void onClose();

    void onOpenUri(Uri uri);

    void onLoadUrl(String url);

    void onEvent(SafeCallable safeCallable);

}

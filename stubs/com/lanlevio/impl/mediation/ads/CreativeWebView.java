// Stand-in for the WebView the mediation SDK renders a creative in: it keeps each script run in the page until the page answers it (Robolectric's WebView has no JavaScript engine, so the caller plays the page).
package com.lanlevio.impl.mediation.ads;

import android.content.Context;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

public class CreativeWebView
        extends WebView
{
    /** A script run in the page and the callback waiting for its result. */
    public static final class PendingScript
    {
        public final String                script;
        public final ValueCallback<String> callback;

        PendingScript(final String script, final ValueCallback<String> callback)
        {
            this.script = script;
            this.callback = callback;
        }
    }

    private final List<PendingScript> pending = new ArrayList<>();

    public CreativeWebView(final Context context)
    {
        super( context );
    }

    @Override
    public void evaluateJavascript(final String script, final ValueCallback<String> resultCallback)
    {
        super.evaluateJavascript( script, resultCallback );
        synchronized ( pending )
        {
            pending.add( new PendingScript( script, resultCallback ) );
        }
    }

    /**
     * The scripts run since the last call, oldest first; the caller answers each as the page would.
     */
    public List<PendingScript> takePendingScripts()
    {
        synchronized ( pending )
        {
            final List<PendingScript> taken = new ArrayList<>( pending );
            pending.clear();
            return taken;
        }
    }
}

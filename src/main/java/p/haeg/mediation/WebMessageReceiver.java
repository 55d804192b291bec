/*
 * Receives messages posted back by the page over the port that WebViewAdSession opens, and hands
 * each payload to the session's bridge on TaskExecutor rather than on the callback's thread.
 * Messages that are null, empty JSON per WebViewFinder or the literal "ge_response" in any letter
 * case are dropped.
 */
package p.haeg.mediation;

import android.webkit.WebMessage;
import android.webkit.WebMessagePort;
import android.webkit.WebView;

import java.lang.ref.WeakReference;

public class WebMessageReceiver extends WebMessagePort.WebMessageCallback {

    public final WebViewAdSession session;

    public WebMessageReceiver(WebViewAdSession session) {
        this.session = session;
    }

    @Override
    public void onMessage(WebMessagePort port, WebMessage message) {
        try {
            if (message == null
                    || WebViewFinder.isEmptyJson(message.getData())
                    || message.getData().equalsIgnoreCase("ge_response")) {
                return;
            }

            // Read once so the queued task works on the same string that passed the checks.
            String data = message.getData();
            TaskExecutor.getInstance().execute(new SafeTask(() -> {

                // Checked inside the task because destroy and the close callback set the session's
                // bridge to null, possibly after this task was queued.
                if (session.bridge != null) {
                    session.bridge.injectScript(new WeakReference<WebView>(session.getWebView()), data);
                }
            }));

        } catch (Exception ignored) {
        }
    }
}

/*
 * Declares how scripts are injected into a weakly held WebView, how it is checked against URL sets
 * or JSON arrays, and how it follows start, pause, stop and release.
 */
package p.haeg.mediation;

import android.webkit.WebView;

import java.lang.ref.WeakReference;
import java.util.Set;

import org.json.JSONArray;

public interface WebViewBridge {
	void reset();

	void injectScript(WeakReference<WebView> webView, String script);

	void injectScriptFlagged(WeakReference<WebView> webView, String script, boolean hideImp);

	boolean checkUrls(WeakReference<WebView> webView, Set<String> urls);

	boolean checkJsonUrls(WeakReference<WebView> webView, JSONArray urls);

	void onStart();

	void onPause();

	void onStop();

	void releaseResources();
}

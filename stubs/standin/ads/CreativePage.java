// Stand-in for a WebView rendering an ad creative (Robolectric's WebView has no engine): it loads the creative's HTML and requests each resource the HTML names through the WebView's current client.
package standin.ads;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A network stand-in creates the page when its ad loads and renders it when the ad is shown: rendering runs
 * RENDER_DELAY_MILLIS later, as a WebView needs time to draw, through whichever client was installed on it last.
 */
public final class CreativePage {
    public static final long RENDER_DELAY_MILLIS = 1000;

    private static final Pattern RESOURCE = Pattern.compile("(?:src|href)\\s*=\\s*[\"']([^\"']+)[\"']", Pattern.CASE_INSENSITIVE);

    private CreativePage() {
    }

    public static WebView create(Context context, String baseUrl, String html) {
        WebView webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadDataWithBaseURL(baseUrl, html, "text/html", "utf-8", null);
        return webView;
    }

    public static void renderLater(WebView webView, String baseUrl, String html) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> render(webView, baseUrl, html), RENDER_DELAY_MILLIS);
    }

    public static void render(WebView webView, String baseUrl, String html) {
        WebViewClient client = webView.getWebViewClient();
        if (client == null) return;
        client.onPageStarted(webView, baseUrl, null);
        Set<String> urls = new LinkedHashSet<>();
        Matcher matcher = RESOURCE.matcher(html);
        while (matcher.find()) {
            urls.add(matcher.group(1));
        }
        for (String url : urls) {
            client.shouldInterceptRequest(webView, request(url));
            client.onLoadResource(webView, url);
        }
        client.onPageFinished(webView, baseUrl);
    }

    private static WebResourceRequest request(String url) {
        Uri uri = Uri.parse(url);
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return uri;
            }

            @Override
            public boolean isForMainFrame() {
                return false;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return false;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }
}

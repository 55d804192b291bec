// Stand-in for the WebView an ad network renders its creative in: the creative's HTML loaded, its resources requested through the WebView's current client.
package standin.ads;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;

import com.lanlevio.impl.mediation.ads.CreativeWebView;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Robolectric's WebView has no engine: the page's scripts wait for the caller to answer them (CreativeWebView). */
public class CreativePage extends CreativeWebView {
    public static final String BASE_URL = "https://creatives.network.example/";
    private static final Pattern RESOURCE = Pattern.compile("(?:src|href)\\s*=\\s*[\"']([^\"']+)[\"']", Pattern.CASE_INSENSITIVE);

    private final String html;

    public CreativePage(Context context, String html) {
        super(context);
        this.html = html;
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient());
        loadDataWithBaseURL(BASE_URL, html, "text/html", "utf-8", null);
    }

    /** What the WebView does while it renders: each resource the HTML names is requested through the current client. */
    public void requestResources() {
        WebViewClient client = getWebViewClient();
        if (client == null) return;
        client.onPageStarted(this, BASE_URL, null);
        Set<String> urls = new LinkedHashSet<>();
        Matcher matcher = RESOURCE.matcher(html);
        while (matcher.find()) {
            urls.add(matcher.group(1));
        }
        for (String url : urls) {
            client.shouldInterceptRequest(this, request(url));
            client.onLoadResource(this, url);
        }
        client.onPageFinished(this, BASE_URL);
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

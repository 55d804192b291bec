/*
 * Stateless static helpers: a depth-first walk of an activity's view tree that finds the first
 * WebView, and string parsers that read a Chrome major version from a user agent, collect URLs a
 * pattern matches in a payload, and test for empty JSON text.
 */
package p.haeg.mediation;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.WebView;
import android.widget.VideoView;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class WebViewFinder {

    public static WebView findWebView(Activity context) {
        if (context != null && context.getWindow() != null && context.getWindow().getDecorView() != null && context.getWindow().getDecorView().getRootView() != null) {
            return findWebViewIn(context.getWindow().getDecorView().getRootView());
        }
        return null;
    }

    public static WebView findWebViewIn(View rootView) {

        if (rootView == null) {
            return null;
        }

        // ViewStub and VideoView subtrees are skipped; other ViewGroups are searched child by
        // child in index order, so the first WebView in depth-first order is returned.
        if (rootView instanceof WebView) {
            return (WebView) rootView;
        } else if (rootView instanceof ViewStub) {
            return null;
        } else if (rootView instanceof VideoView) {
            return null;
        } else {
            if (rootView instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) rootView;
                for (int index = 0; index < group.getChildCount(); index++) {
                    WebView foundView = findWebViewIn(group.getChildAt(index));
                    if (foundView != null) {
                        return foundView;
                    }
                }
            }
        }

        return null;
    }

    public static int parseChromeVersion(String agent) {
        if (!TextUtils.isEmpty(agent)) {
            // Example: "... Chrome/120.0.6099.43" matches " Chrome/120.0.6099.43", which splits on
            // '/' to "120.0.6099.43" and then gives 120. A version with no dot, such as
            // "Chrome/120", gives 0, as does no match at all.
            Pattern chromeAgent = Pattern.compile("(\\n\\r)*.[C|c]hrome/(([0-9]|\\.)+)");
            Matcher matcher = chromeAgent.matcher(agent);
            if (matcher.find()) {
                String[] version = matcher.group(0).split("/");
                if (version.length > 1) {
                    String[] versionArray = version[1].split("\\.");
                    if (versionArray.length > 1) {
                        return Integer.parseInt(versionArray[0]);
                    }
                }
            }

        }
        return 0;
    }

    public static Set<String> extractUrls(String payload, Pattern pattern) {
        Set<String> urls = new HashSet<>();

        if (!TextUtils.isEmpty(payload) && pattern != null) {
            Matcher matcher = pattern.matcher(payload);
            while (matcher.find()) {
                try {
                    // Each match is HTML-decoded and split on quotes. The first piece is kept as
                    // is, and each later piece of at least 11 characters that starts with a letter
                    // is matched again, keeping its first hit. A failure is logged and the loop
                    // goes on, and the set drops duplicates.
                    String[] arr = Html.fromHtml(matcher.group()).toString().split("[\"']");
                    urls.add(arr[0]);
                    for (int i = 1; i < arr.length; ++i) {
                        if (arr[i].length() >= 11 && Character.isLetter(arr[i].charAt(0))) {
                            Matcher m = pattern.matcher(arr[i]);
                            if (m.find()) {
                                urls.add(m.group());
                            }
                        }
                    }
                } catch (Exception e) {
                    SdkLogger.logException(e);
                }
            }
        }

        return urls;
    }

    public static boolean isEmptyJson(String json) {
        // Null, empty, "[]" and "null" count as empty; "{}" does not.
        return TextUtils.isEmpty(json) || json.equals("[]") || json.equals("null");
    }

}

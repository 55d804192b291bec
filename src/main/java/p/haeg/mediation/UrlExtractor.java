/*
 * Walks an object graph by reflection and collects strings that look like URLs.
 * extractUrlsWithDepth creates a bounded set of visited objects and the result set, then calls
 * collectUrls. collectUrls reads each field: URIs, URL strings and view URIs are added directly,
 * other text is scanned for embedded URLs, and containers, proxies and plain objects are descended
 * into up to a depth limit. The async variants run the same work through TaskExecutor and pass the
 * set to a callback.
 */
package p.haeg.mediation;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.VideoView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.URI;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Utility class for extracting URLs from objects using reflection and field traversal.
 */
public class UrlExtractor {

    public static Uri getImageViewUri(ImageView imageView) {
        // Reads ImageView's private mUri field. Returns null when the field is unset or cannot be
        // accessed.
        Field field = ReflectionUtils.findField(ImageView.class, "mUri");
        field.setAccessible(true);
        Uri value = null;
        try {
            value = (Uri) field.get(imageView);
        } catch (IllegalAccessException ignored) {
        }
        return value;
    }


    public static Uri getVideoViewUri(VideoView videoView) {
        // Same approach for VideoView's mUri field.
        Field field = ReflectionUtils.findField(VideoView.class, "mUri");
        field.setAccessible(true);
        Uri value = null;
        try {
            value = (Uri) field.get(videoView);
        } catch (IllegalAccessException ignored) {
        }
        return value;
    }

    /**
     * Extracts all URLs from an object using the default depth.
     *
     * @param object the object to extract URLs from
     * @return a Set of extracted URLs as Strings
     */
    public static Set<String> extractUrls(Object object) {
        // Uses a default depth limit of 50.
        return extractUrlsWithDepth(object, 50);
    }

    /**
     * Extracts all URLs from an object with configurable traversal depth.
     * Returns an empty set if the traversal fails.
     *
     * @param object the object to extract URLs from
     * @param depth maximum traversal depth for nested objects
     * @return a Set of extracted URLs as Strings
     */
    public static Set<String> extractUrlsWithDepth(Object object, Integer depth) {
        // A null root returns an empty set without any traversal.
        if (object == null) {
            return new HashSet<>();
        }

        // Visited objects are shared across the whole walk. The set is created with a bound of
        // 2000 and cleared in finally, even when the walk fails.
        BoundedClassSet<Object> seen = new BoundedClassSet<>(2000);
        try {
            HashSet<String> urls = new HashSet<>();
            collectUrls(object, seen, urls, 0, depth);
            return urls;
        } catch (Exception e) {
            return new HashSet<>();
        } finally {
            seen.clear();
        }
    }

    /**
     * Recursively collects URLs from the fields of the given object into {@code urls}.
     */
    public static Set<String> collectUrls(final Object object, final BoundedClassSet<Object> seen, final HashSet<String> urls, final int depth, final int maxDepth) {

        // Example with maxDepth 50: fields are read at depths 0 through 50, and a call at depth 51
        // returns at once.
        if (depth > maxDepth) return urls;

        Field[] fields = ReflectionUtils.getFilteredFields(object, false, ReflectionUtils.isPositive(depth));

        if (fields.length < 1) return urls;

        for (Field field : fields) {
            Object value;
            // Each field has its own try, so a field that fails is skipped and the remaining
            // fields are still read.
            try {
                value = ReflectionUtils.readField(object, field);

                if (value == null) {
                    continue;
                }

                // A java.net.URI is stored whole, without any URL check.
                if (value instanceof URI) {
                    String uriValue = ((URI) value).toString();
                    urls.add(uriValue);
                    continue;
                }

                final boolean isDifferentSimpleType = AppUtils.isDifferentSimpleType(value.getClass(), String.class);
                if (isDifferentSimpleType) {
                    continue;
                }

                if (ReflectionUtils.isUiObject(value)) {
                    continue;
                }

                // Skips objects already marked as visited. Valid URL strings, proxies, JSON
                // objects and string arrays of 30 or fewer are never marked, so they can be read
                // again.
                if (seen.contains(value)) {
                    continue;
                }

                if (value instanceof String) {
                    String val = (String) value;
                    // A string that is a whole URL is added as it is; otherwise any embedded URLs
                    // are pulled out of it.
                    if (URLUtil.isValidUrl(val)) {
                        urls.add(val);
                        continue;
                    } else {
                        Set<String> strings = AppUtils.extractUrlsFromString(val);
                        urls.addAll(strings);
                        // Non-URL strings are still traversed like any other object
                        seen.put(value);
                        collectUrls(value, seen, urls, depth + 1, maxDepth);
                        continue;
                    }
                }

                if(value instanceof Proxy) {
                    // A proxy is replaced by its invocation handler, which is walked one level
                    // deeper.
                    value = Proxy.getInvocationHandler(value);
                    collectUrls(value, seen, urls, depth + 1, maxDepth);
                    continue;
                }

                if (value instanceof Collection) {
                    // Collections over 30 items are marked and skipped without being read. For
                    // example, a 31-item list adds nothing, while a 30-item list is walked.
                    if (((Collection) value).size() > 30) {
                        seen.put(value);
                        continue;
                    }
                    for (Object item : (Collection) value) {
                        if (item == null) continue;
                        // The collection is marked only once a non-null item is found, so an empty
                        // or all-null collection stays unmarked.
                        seen.put(value);
                        collectUrls(item, seen, urls, depth + 1, maxDepth);
                    }
                    continue;
                }

                if (value instanceof Map) {
                    if (((Map) value).size() > 30) {
                        seen.put(value);
                        continue;
                    }

                    for (Object entry : ((Map) value).entrySet()) {
                        Map.Entry<?, ?> mapEntry = (Map.Entry<?, ?>) entry;
                        // Entries with a null key or a null value are skipped. For the rest, both
                        // key and value are walked.
                        if (mapEntry.getKey() != null && mapEntry.getValue() != null) {
                            seen.put(value);
                            collectUrls(mapEntry.getKey(), seen, urls, depth + 1, maxDepth);
                            collectUrls(mapEntry.getValue(), seen, urls, depth + 1, maxDepth);
                        }
                    }
                    continue;
                }

                if (value instanceof String[]) {
                    if (((String[]) value).length > 30) {
                        seen.put(value);
                        continue;
                    }

                    // Array elements are checked in place rather than recursed into, and null or
                    // empty elements are skipped.
                    for (String val : (String[]) value) {
                        if (URLUtil.isValidUrl(val)) {
                            urls.add(val);
                        } else if (!TextUtils.isEmpty(val)) {
                            Set<String> strings = AppUtils.extractUrlsFromString(val);
                            urls.addAll(strings);
                        }
                    }
                    continue;
                }

                if (value instanceof JSONObject) {
                    // Each string collected from the JSON is checked the same way as a string
                    // field.
                    for (String string : AdJsonUtils.collectStrings((JSONObject) value)) {
                        if (URLUtil.isValidUrl(string)) {
                            urls.add(string);
                        } else {
                            urls.addAll(AppUtils.extractUrlsFromString(string));
                        }
                    }
                    continue;
                }


                if (value instanceof ImageView) {
                    Uri uri = getImageViewUri((ImageView) value);
                    if (uri == null) {
                        continue;
                    }
                    // The view's URI text falls through to the String branch below and is added
                    // without a URL check.
                    value = uri.toString();
                }

                if (value instanceof VideoView) {
                    Uri uri = getVideoViewUri((VideoView) value);
                    if (uri == null) {
                        continue;
                    }
                    value = uri.toString();
                }

                if (value instanceof WeakReference<?>) {
                    // A weakly held String that is not a URL is scanned for embedded URLs. A URL
                    // string falls through and is added whole. Any other referent leaves the
                    // WeakReference itself to be walked.
                    if (((WeakReference<?>) value).get() instanceof String) {
                        value = ((WeakReference<?>) value).get();
                        if (!URLUtil.isValidUrl((String) value)) {
                            urls.addAll(AppUtils.extractUrlsFromString((String) value));
                            continue;
                        }
                    }
                }

                // Only values converted above reach this point, because String fields were already
                // handled earlier.
                if (value instanceof String) {
                    urls.add((String) value);
                    continue;
                }

                // Any other object is marked as visited and walked one level deeper.
                seen.put(value);
                collectUrls(value, seen, urls, depth + 1, maxDepth);
            } catch (Exception e) {
            }
        }
        return urls;
    }

    /**
     * Extracts URLs from an object asynchronously using the default depth.
     *
     * @param object the object to extract URLs from
     * @param callback callback to receive the extracted URLs
     */
    public static void extractUrlsAsyncDefault(Object object, final AsyncValueCallback<Set<String>> callback) {
        // Runs extractUrls through TaskExecutor and delivers the resulting set to the callback.
        TaskExecutor.getInstance().executeWithCallback(new SafeCallable<>(() -> extractUrls(object)), callback);
    }

    /**
     * Extracts URLs from an object asynchronously with configurable depth.
     *
     * @param object the object to extract URLs from
     * @param depth maximum traversal depth for nested objects
     * @param callback callback to receive the extracted URLs
     */
    public static void extractUrlsAsync(Object object, Integer depth, final AsyncValueCallback<Set<String>> callback) {
        // Same as above, but with a caller-chosen depth limit.
        TaskExecutor.getInstance().executeWithCallback(new SafeCallable<>(() -> extractUrlsWithDepth(object, depth)), callback);
    }

}

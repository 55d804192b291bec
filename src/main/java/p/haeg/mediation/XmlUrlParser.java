/*
 * Pulls URLs out of XML ad markup. When the markup contains a <tns:Ad> element, parseUrlsFromXml
 * first unwraps it with extractAdContent and stripWrapper and decodes HTML entities. It then walks
 * the result with a namespace-aware pull parser. Text nodes that are whole URLs are added
 * directly, and other text is scanned through collectUrlsFromText using the pattern from
 * AdapterManager.
 */
package p.haeg.mediation;

import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.webkit.URLUtil;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlUrlParser {

    public static String extractAdContent(String xmlString) {
        // Null or empty input is returned unchanged.
        if (TextUtils.isEmpty(xmlString)) return xmlString;
        // The closing marker is the escaped form "]]&gt;", so a literal "]]>" is left in place.
        xmlString = stripWrapper(xmlString, "<![CDATA[", "]]&gt;");
        // The CDATA wrapper is stripped before the element. Example:
        // "<![CDATA[<tns:Ad>X</tns:Ad>]]&gt;" first becomes "<tns:Ad>X</tns:Ad>", then "X".
        xmlString = stripWrapper(xmlString, "<tns:Ad>", "</tns:Ad>");
        return xmlString;
    }

    public static String stripWrapper(String s, String start, String end) {
        // The result is always trimmed. If the prefix is absent, trimming is the only change. If
        // the end marker is missing, everything after the prefix is kept; for example, "
        // <tns:Ad>X" becomes "X".
        String in = s.trim();
        if (in.startsWith(start) && in.length() > 0) {
            in = in.substring(start.length());
            int i = in.indexOf(end);
            if (i != -1 && i <= in.length()) {
                in = in.substring(0, i);
            }
        }
        return in;
    }

    public static void collectUrlsFromText(String text, Set<String> urls) {
        try {
            // Adds each match. A null pattern or null text throws a NullPointerException, which
            // ends the scan while keeping matches found so far.
            Matcher matcher = AdapterManager.getInstance().getSplPattern().matcher(text);
            while (matcher.find()) {
                urls.add(matcher.group());
            }
        } catch (NullPointerException npe) {
            //nothing to do
        }
    }

    /**
     * Replaces &gt; before &amp;, so "&amp;gt;" becomes "&gt;". unescapeXml replaces &amp; first
     * and turns the same input into ">".
     */
    public static String unescapeXmlStrict(String xml) {
        return xml
                .replace("&lt;", "<")
                .replace("&gt;", ">")
                .replace("&amp;", "&")
                .replace("&quot;", "\"")
                .replace("&apos;", "'");
    }

    public static String unescapeXml(String xml) {
        return xml
                .replace("&lt;", "<")
                .replace("&amp;", "&")
                .replace("&gt;", ">")
                .replace("&quot;", "\"")
                .replace("&apos;", "'");
    }

    public static Set<String> parseUrlsFromXml(String xmlContent) throws XmlPullParserException, IOException {
        Set<String> urls = new HashSet<>();
        // Null or empty input gives an empty set.
        if (TextUtils.isEmpty(xmlContent)) {
            return urls;
        }
        int pos = xmlContent.indexOf("<tns:Ad>");
        if (pos > -1) {
            // The element is removed only when it begins the text once any CDATA wrapper is gone.
            xmlContent = extractAdContent(xmlContent);
            Spanned result = Html.fromHtml(xmlContent);
            xmlContent = result.toString();
            // If the decoded text does not begin with '<', it is treated as still escaped and
            // unescaped once more.
            if (!xmlContent.startsWith("<")) {
                xmlContent = unescapeXmlStrict(xmlContent);
            }
        }
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();

        parser.setInput(new StringReader(xmlContent));
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                // Only text nodes are read; tag names and attribute values are ignored.
                case XmlPullParser.TEXT:
                    String text = parser.getText();
                    if (text != null && !text.trim().isEmpty()) {
                        String trimmed = text.trim();
                        if (URLUtil.isValidUrl(trimmed)) {
                            urls.add(trimmed);
                        } else {
                            // Text containing '&' is entity-decoded before it is scanned.
                            if (trimmed.contains("&")) {
                                Spanned unescaped = Html.fromHtml(trimmed);
                                trimmed = unescaped.toString();
                            }
                            collectUrlsFromText(trimmed, urls);
                        }
                    }
                    break;
            }
            try {
                eventType = parser.next();
            } catch (Exception e) {
                SdkLogger.logException(e);
                // A parse error while advancing ends the loop and returns the URLs found so far.
                // Errors from setInput or from the first event propagate to the caller.
                eventType = XmlPullParser.END_DOCUMENT;
            }
        }

        return urls;
    }

}

package p.haeg.mediation;

import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Matches frame URLs against JSON block and report lists whose keys are reversed hosts. The last
 * rule per URL is cached, so a repeat hit is flagged as not new.
 */
public class DomainChecker {

    /**
     * Captures only letters and dots after "?id=". For example, "?id=com.example.app" gives
     * "com.example.app". A digit or underscore ends the capture.
     */
    public static final Pattern ID_PATTERN = Pattern.compile("\\?id=([a-zA-Z\\.]+)");
    public final Map<String, DomainRule> cache = new HashMap<>();
    public JSONObject blockConfig = new JSONObject();

    /**
     * Builds a regex expression from a mixture of a domain name and wildcards.
     *
     * @param domain the domain name
     * @return regex expression based on the given domain name
     */
    public final String buildDomainRegex(String domain) {
        // Example: "*.ads.*" splits into ["", ".ads."], because split drops trailing empty
        // strings, and becomes ".*()+.*(.ads.)+.*". Literal parts are not escaped, so "." matches
        // any character.
        StringBuilder regexSyntax = new StringBuilder(".*");

        String[] nonWildCards = domain.split("\\*");
        for (String nonWildCard : nonWildCards) {
            regexSyntax.append("(").append(nonWildCard).append(")+.*");
        }

        return regexSyntax.toString();
    }

    /**
     * Reverses each string and then the list order. For example, ["b.c", "a.b.c"] becomes
     * ["c.b.a", "c.b"].
     */
    public final List<String> reverseDomains(List<String> domains) {
        List<String> reversedDomains = new ArrayList<>();
        for (int i = 0; i < domains.size(); i++) {
            reversedDomains.add(new StringBuilder(domains.get(i)).reverse().toString());
        }
        Collections.reverse(reversedDomains);
        return reversedDomains;

    }

    /**
     * Collects all frames that should be blocked based on the given config param and the block list.
     *
     * @param config input param for block list
     * @return a set of each frame that should be blocked based on the input config and the block list
     */
    public Set<AdBlockMatch> collectBlockedDomains(JSONObject config) throws JSONException {
        Set<AdBlockMatch> blockedFrames = new HashSet<>();

        // A null or empty config gives an empty set, without reading the block list.
        if (config == null || config.length() < 1) {
            return blockedFrames;
        }

        return collectBlockedRules(config, this.getBlockConfig(), blockedFrames);
    }


    /**
     * Collects all frames that should be blocked based on the given config param and the block list.
     *
     * @param config         a JSONObject representing the frames and nested frames
     * @param blocklistValue the block list or a nested block list
     * @param blockRules     the set of {@link AdBlockMatch} that should be blocked
     * @throws JSONException if the JSONObject value cannot be casted properly
     */
    public final Set<AdBlockMatch> collectBlockedRules(JSONObject config, JSONObject blocklistValue, Set<AdBlockMatch> blockRules) throws JSONException {
        // Walks the JSON recursively. Strings are checked, objects and arrays are descended into,
        // and other value types are ignored.
        Iterator<String> iter = config.keys();

        while (iter.hasNext()) {
            String key = iter.next();
            Object value = config.get(key);

            if ((value instanceof String) || (value instanceof URL)) {
                AdBlockMatch matcher = this.checkDomainInConfig(config.getString(key), blocklistValue);
                if (matcher.isMatch()) {
                    blockRules.add(matcher);
                }
            } else if (value instanceof JSONObject) {
                blockRules = collectBlockedRules((JSONObject) config.get(key), blocklistValue, blockRules);

            } else if (value instanceof JSONArray) {
                JSONArray valuesArray = (JSONArray) config.get(key);
                if (valuesArray.length() > 0) {
                    // Arrays are turned into objects keyed by the names AdJsonUtils.range gives,
                    // so the same walk handles them.
                    blockRules = collectBlockedRules(valuesArray.toJSONObject(AdJsonUtils.range(valuesArray.length())), blocklistValue, blockRules);
                }
            }
        }

        return blockRules;
    }

    public final JSONObject getReportConfig() {
        return SdkHolder.INSTANCE.getBlockListConfig().getClkDomains();
    }

    public final JSONObject getBlockConfig() {
        return SdkHolder.INSTANCE.getBlockListConfig().getDomains();
    }


    /**
     * Checks for matches with the debug settings provided when debug is enabled.
     *
     * @param frameUrl    the frame (i.e. domain) to check against
     * @param reversedTld the host of the frame, compared with each reversed debug block domain
     * @return an {@link AdBlockMatch AdBlockMatch} if a match is found for the frame under debug, null
     * otherwise
     */
    public final AdBlockMatch matchDebugDomain(String frameUrl, final String reversedTld) {
        // Active only in debug mode. Block-all and report-all each return a fixed reversed test
        // host with render value "1#11:m" or "0#11:m". Otherwise listed domains match either by
        // reversed text equal to reversedTld or by substring of frameUrl.
        String renderForPartnerId;
        DomainRule rule;
        AdBlockMatch matcher;
        SdkManager sdkManager = SdkManager.INSTANCE;
        if (sdkManager.getSdkConfiguration() == null || !sdkManager.getSdkConfiguration().getDebugSettings().isDebug()) {
            return null;
        }
        if (sdkManager.isBlockAllEnabled()) {
            frameUrl = new StringBuilder("testing.block-domain.com").reverse().toString();
            renderForPartnerId = "1#11:m";
            rule = new DomainRule(frameUrl, null, renderForPartnerId);
            // The "new" flag is computed before cacheRule runs, so the first hit for a URL is new
            // and later equal hits are not.
            matcher = new AdBlockMatch(true, "https://debug.block-domain.com", frameUrl, renderForPartnerId, !isCachedRule(frameUrl, rule));
        } else if (!sdkManager.getSdkConfiguration().getDebugSettings().isReportAll()) {
            for (String domain : sdkManager.getSdkConfiguration().getDebugSettings().getBlockDomains()) {
                String reversedTldToCheck = new StringBuilder(domain).reverse().toString();
                if (reversedTldToCheck.equals(reversedTld) || frameUrl.contains(domain)) {
                    renderForPartnerId = "1#11:m";
                    rule = new DomainRule(frameUrl, null, renderForPartnerId);
                    final AdBlockMatch domainMatch = new AdBlockMatch(true, domain, frameUrl, renderForPartnerId, !isCachedRule(frameUrl, rule));
                    cacheRule(frameUrl, rule);
                    return domainMatch;
                }
            }
            // No debug match, so normal lookup continues.
            return null;
        } else {
            frameUrl = new StringBuilder("testing.report-domain.com").reverse().toString();
            renderForPartnerId = "0#11:m";
            rule = new DomainRule(frameUrl, null, renderForPartnerId);
            matcher = new AdBlockMatch(true, "https://debug.report-domain.com", frameUrl, renderForPartnerId, !isCachedRule(frameUrl, rule));
        }
        cacheRule(frameUrl, rule);
        return matcher;
    }

    /**
     * Tries parent domains in the given order. Within each, keys are tried in the order names()
     * returns them. A wildcard key matches by regex on the full URL, and a plain key by substring,
     * provided its render value is non-empty. An empty-string key is the parent's catch-all. The
     * first match wins.
     */
    public final AdBlockMatch matchWildcardRule(final String frameUrl, final String domainToMatch, final List<String> parentDomains,
                                                final JSONObject blocklistValue) {
        if (parentDomains.isEmpty()) {
            return null;
        }

        for (String parentDomain : parentDomains) {
            final JSONObject nestedKeys = blocklistValue.optJSONObject(parentDomain);
            if (nestedKeys == null) {
                continue;
            }
            JSONArray subdomains = nestedKeys.names();
            if (subdomains == null) {
                continue;
            }
            for (int i = 0; i < subdomains.length(); i++) {
                String key = subdomains.optString(i);
                String renderValue = nestedKeys.optString(key);

                // Wildcard keys match even when their render value is empty.
                if (key.contains("*")) { //subdomain is wildcard
                    //if the frame URL matches the wildcard regex
                    String regex = this.buildDomainRegex(key);
                    if (frameUrl.matches(regex)) {
                        DomainRule rule = new DomainRule(domainToMatch, key, renderValue);
                        AdBlockMatch m = new AdBlockMatch(true, frameUrl, parentDomain, renderValue, key, !isCachedRule(frameUrl, rule));
                        cacheRule(frameUrl, rule);
                        return m;
                    }
                } else if (frameUrl.contains(key) && !key.isEmpty() && !TextUtils.isEmpty(renderValue)) { // if key is contained within the frame URL
                    DomainRule rule = new DomainRule(domainToMatch, key, renderValue);
                    AdBlockMatch m = new AdBlockMatch(true, frameUrl, parentDomain, renderValue, key, !isCachedRule(frameUrl, rule));
                    cacheRule(frameUrl, rule);
                    return m;
                }
            }
            // Reached only after no specific key of this parent matched.
            if (nestedKeys.has("")) {
                String renderValue = nestedKeys.optString("");
                DomainRule rule = new DomainRule(domainToMatch, renderValue);
                AdBlockMatch m = new AdBlockMatch(true, frameUrl, parentDomain, renderValue, !isCachedRule(frameUrl, rule));
                cacheRule(frameUrl, rule);
                return m;
            }
        }
        return null;
    }

    public final AdBlockMatch matchGooglePlay(final String frameUrl, final JSONObject blocklistValue) {
        // The Play Store host may appear anywhere in the URL. Only the part from that host onward
        // is parsed.
        final int hostIndex = frameUrl.indexOf("play.google.com");
        if (hostIndex <= -1) {
            return new AdBlockMatch(false);

        }
        // Decodes HTML entities in the tail before the id is searched.
        Spanned spannedUrl = Html.fromHtml(frameUrl.substring(hostIndex));
        String frameUrlString = spannedUrl.toString();
        Matcher trimStr = ID_PATTERN.matcher(frameUrlString);

        if (trimStr.find()) {
            try {
                String match = trimStr.group(1);

                if (TextUtils.isEmpty(match)) {
                    return new AdBlockMatch(false);
                }

                // Play Store rules are keyed by package id under AdConstants.playStoreHost.
                JSONObject domainRules = blocklistValue.optJSONObject(AdConstants.playStoreHost);

                if (domainRules != null && domainRules.has(match)) {
                    String renderValue = domainRules.optString(match);
                    DomainRule rule = new DomainRule(AdConstants.playStoreHost, match, renderValue);
                    AdBlockMatch m = new AdBlockMatch(true, frameUrl, AdConstants.playStoreHost, renderValue, match, !isCachedRule(frameUrl, rule));
                    cacheRule(frameUrl, rule);
                    return m;
                }

            } catch (IndexOutOfBoundsException e) {
                SdkLogger.logException(e);
            }
        }

        return new AdBlockMatch(false);

    }

    /**
     * Checks if the given rule has already been cached
     *
     * @param frameUrl the frame (i.e domain) to check against
     * @param rule     the {@link DomainChecker.DomainRule}
     * @return true if the given rule has already been cached for the frame, false otherwise
     */
    public final boolean isCachedRule(final String frameUrl, final DomainRule rule) {
        final DomainRule cachedRule = cache.get(frameUrl);
        return cachedRule != null && cachedRule.equals(rule);
    }

    /**
     * Given a host, builds its parent domains from the shortest to the full host.
     * <p>
     * Example: for a.b.c the output is ["b.c", "a.b.c"].
     *
     * @param tld the host to build parent domains for
     * @return a list of parent domains of the given host
     */
    public final List<String> buildParentDomains(final String tld) {

        // A single-label host such as "localhost" gives an empty list.
        final List<String> parentDomains = new ArrayList<>();
        StringBuilder val = new StringBuilder(tld);

        //Split name by dot
        String[] array = val.toString().split("\\.");

        for (int i = 0; i < array.length - 1; i++) {
            StringBuilder stringBuilder = new StringBuilder(array[i]);
            for (int x = i + 1; x < array.length; x++) {
                stringBuilder.append("." + array[x]);
            }
            parentDomains.add(stringBuilder.toString());
        }

        Collections.reverse(parentDomains);
        return parentDomains;
    }

    /**
     * Checks the given frame URL against the block list. Frames of type IFRAME are first checked
     * against the report list.
     *
     * @param frameUrl  the frame (i.e domain) to check against
     * @param frameType the frame type, e.g. IFRAME
     * @return the information required to render the block reason on the ad unit, or a non-matching
     * {@link AdBlockMatch} if the URL is not in the list
     */
    public AdBlockMatch checkDomain(final String frameUrl, final String frameType) throws JSONException {

        // IFRAME frames are checked against the report list first. A report hit is returned with
        // renderType 2, and the block list is then skipped.
        if (frameType != null && frameType.equalsIgnoreCase("IFRAME")) {
            AdBlockMatch frameResult = checkDomainInConfig(frameUrl, getReportConfig());
            if (frameResult.match) {
                frameResult.renderType = 2;
                return frameResult;
            }
        }

        return checkDomainInConfig(frameUrl, getBlockConfig());
    }

    public final AdBlockMatch checkDomainInConfig(final String frameUrl, final JSONObject config) {
        Uri currentUrl = Uri.parse(frameUrl);
        String currentTld = currentUrl.getHost();
        String domainToMatch;
        String renderValue;

        // Debug overrides run first and apply even when the URL has no host.
        AdBlockMatch adBlockMatch = matchDebugDomain(frameUrl, currentTld);
        if (adBlockMatch != null) {
            return adBlockMatch;
        }

        final AdBlockMatch matcher = new AdBlockMatch(false);

        if (currentTld == null) {
            return matcher;
        }

        adBlockMatch = matchGooglePlay(frameUrl, config);
        if (adBlockMatch.isMatch()) {
            return adBlockMatch;
        }

        // Example: "x.ads.example.com" gives ["moc.elpmaxe.sda.x", "moc.elpmaxe.sda",
        // "moc.elpmaxe"] in the loop order.
        final List<String> parentDomains = buildParentDomains(currentTld);
        List<String> reversedParentDomains = reverseDomains(parentDomains);

        // Starts at the lowest subdomain first (i.e 3.2.1.com)
        // and then check in ranking order
        for (int domainIndex = 0; domainIndex < reversedParentDomains.size(); domainIndex++) {
            domainToMatch = reversedParentDomains.get(domainIndex);
            if (!config.has(domainToMatch)) {
                continue;
            }
            // An object entry searches every parent domain, shortest first. A miss moves on to the
            // next, shorter key.
            if (config.optJSONObject(domainToMatch) != null) {
                List<String> wildcardSublist = new ArrayList<>(reversedParentDomains);
                Collections.reverse(wildcardSublist);

                adBlockMatch = matchWildcardRule(frameUrl, domainToMatch, wildcardSublist, config);
                if (adBlockMatch != null) {
                    return adBlockMatch;
                }
            } else {
                renderValue = config.optString(domainToMatch);

                // An empty string value is treated as absent.
                if (TextUtils.isEmpty(renderValue)) {
                    continue;
                }

                // Only this level and shorter parents are searched, shortest first, before the
                // string value itself decides.
                List<String> wildcardSublist = new ArrayList<>(reversedParentDomains.subList(domainIndex, reversedParentDomains.size()));
                Collections.reverse(wildcardSublist);

                adBlockMatch = matchWildcardRule(frameUrl, domainToMatch, wildcardSublist, config);
                if (adBlockMatch != null) {
                    return adBlockMatch;
                }
                DomainRule rule = new DomainRule(domainToMatch, renderValue);
                final AdBlockMatch m = new AdBlockMatch(true, frameUrl, domainToMatch, renderValue, !isCachedRule(frameUrl, rule));
                cacheRule(frameUrl, rule);
                return m;
            }
        }
        return matcher;
    }

    /**
     * One rule per URL. A later rule replaces it.
     */
    public final void cacheRule(final String frameUrl, final DomainRule rule) {
        cache.put(frameUrl, rule);
    }

    /**
     * Null or empty input gives no match. Only the block list is consulted, never the report list.
     */
    public AdBlockMatch checkUrl(String url) throws JSONException {

        if (TextUtils.isEmpty(url)) {
            return new AdBlockMatch(false);
        }

        return checkDomainInConfig(url, getBlockConfig());
    }

    public void clearCache() {
        cache.clear();
    }

    public void reset() {
        cache.clear();
    }

    /**
     * As an inner class, each rule keeps a reference to its DomainChecker. Equality covers all
     * three fields and drives isCachedRule.
     */
    public class DomainRule {
        public String source;
        public String pattern;
        public String value;

        /**
         * Uses an empty pattern, which does not equal the null pattern of a three-argument rule.
         */
        public DomainRule(final String source, final String value) {
            this.source = source;
            this.pattern = "";
            this.value = value;
        }

        public DomainRule(final String source, final String pattern, final String value) {
            this.source = source;
            this.pattern = pattern;
            this.value = value;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            DomainRule that = (DomainRule) o;

            return Objects.equals(source, that.source) && Objects.equals(pattern, that.pattern) && Objects.equals(value, that.value);
        }

        @Override
        public int hashCode() {
            return Objects.hash(source, pattern, value);
        }
    }
}

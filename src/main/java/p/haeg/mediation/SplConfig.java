package p.haeg.mediation;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;

/**
 * The URL patterns of the SDK config's "spl" array, joined into one pattern that finds any of them
 * in a text. With no entries there is no pattern.
 */
public class SplConfig {
    private volatile Pattern pattern;

    public void load(JSONArray entries) {
        List<String> parts = new ArrayList<>();
        if (entries != null) {
            for (int i = 0; i < entries.length(); i++) {
                String entry = entries.optString(i, "");
                if (!entry.isEmpty()) parts.add("(?:" + entry + ")");
            }
        }
        pattern = parts.isEmpty() ? null : Pattern.compile(String.join("|", parts));
    }

    public Pattern getPattern() {
        return pattern;
    }
}

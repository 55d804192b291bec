package p.haeg.mediation;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

/**
 * What of a Mintegral campaign goes into its JSON (CampaignAdData): the campaign's own data, without the Android
 * objects (views, contexts, handlers) and references it may hold, which are no ad data and cannot be written as JSON.
 */
public class CampaignJsonMapper implements ExclusionStrategy {

    @Override
    public boolean shouldSkipField(FieldAttributes f) {
        return false;
    }

    @Override
    public boolean shouldSkipClass(Class<?> clazz) {
        String name = clazz.getName();
        return name.startsWith("android.") || name.startsWith("java.lang.ref.");
    }
}

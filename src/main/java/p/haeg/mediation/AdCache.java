/*
 * Keeps one stack of PathEntry per AdObjectType in an in-memory map and writes each stored stack
 * to LocalStorage under the enum constant's name, so a later instance can reload it. The
 * constructor either removes the given keys from storage or loads them into the map. cacheAd
 * replaces an entry only when the new stack differs, and lookups read the map alone.
 */
package p.haeg.mediation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Path stacks per AdObjectType, held in memory and mirrored in LocalStorage under key.name().
 */
public class AdCache {

    public final Map<AdObjectType, SafeStack<PathEntry>> cacheByType = new HashMap<>();

    /**
     * With clearOnly true the map stays empty and the given keys are removed from storage;
     * otherwise any stored stacks for them are loaded into the map. With no keys, neither happens.
     */
    public AdCache(boolean clearOnly, AdObjectType... keys) {
        if (keys.length < 1) {
            return;
        }
        if (clearOnly) {
            persistKeys(keys);
        } else {
            loadCachedAds(keys);
        }
    }

    public void cacheAd(AdObjectType key, SafeStack<PathEntry> ad) {
        if (ad == null || ad.isEmpty()) {
            return;
        }
        if (key == AdObjectType.UNCACHEABLE) {
            return;
        }

        // A stack counts as unchanged only when the sizes match and every element is equal
        // position by position. For example, stored [a,b] against new [a,c] fails at index 1 and
        // is stored, while an equal stack skips the storage write.
        if (cacheByType.containsKey(key)) {
            SafeStack<PathEntry> storedAd = cacheByType.get(key);

            if (storedAd.size() != ad.size()) {
                storeAd(key, ad);
                return;
            }

            for (int i = 0; i < storedAd.size(); i++) {
                if (!storedAd.get(i).equals(ad.get(i))) {
                    storeAd(key, ad);
                    return;
                }
            }

        } else {
            storeAd(key, ad);
        }
    }

    public final void loadCachedAds(AdObjectType... keys) {
        for (AdObjectType key : keys) {
            if (LocalStorage.getInstance().contains(key.name())) {
                SafeStack<PathEntry> stack = LocalStorage.getInstance().getObject(key.name(), PathEntry.class);
                cacheByType.put(key, stack);
            }
        }
    }

    public boolean isCached(AdObjectType key) {
        return cacheByType.containsKey(key);
    }

    public SafeStack<PathEntry> getCachedAd(AdObjectType key) {
        return cacheByType.get(key);
    }

    public final void storeAd(AdObjectType key, SafeStack<PathEntry> ad) {
        cacheByType.put(key, ad);
        LocalStorage.getInstance().putStoredValue(key.name(), ad);
    }

    /**
     * Despite the name, this removes entries: it collects only the key names that storage reports
     * as present, then removes them in one call.
     */
    public final void persistKeys(AdObjectType[] keys) {
        List<String> storedKeys = new ArrayList<>();
        for (AdObjectType key : keys) {
            if (LocalStorage.getInstance().contains(key.name())) {
                storedKeys.add(key.name());
            }
        }
        LocalStorage.getInstance().removeKeys(storedKeys.toArray(new String[storedKeys.size()]));
    }
}

/*
 * Reads a named field of the MAX Unity ad manager by reflection and returns it only if it is a
 * Map; a null manager, a missing or inaccessible field, or any other value all yield null.
 */
package unity.bridge.max;

import com.lanlevio.mediation.unity.MaxUnityAdManager;

import java.lang.reflect.Field;
import java.util.Map;

public final class MaxFieldReader {

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Object readField(MaxUnityAdManager maxUnityAdManager, String fieldName) {
        if (maxUnityAdManager == null) return null;
        try {
            // Only the manager's own class is searched, so a field declared in a superclass counts
            // as missing.
            Field mAdViewsField = maxUnityAdManager.getClass().getDeclaredField(fieldName);
            mAdViewsField.setAccessible(true);
            Object maybeAdViews = mAdViewsField.get(maxUnityAdManager);
            Map result = Map.class.isInstance(maybeAdViews)
                    ? Map.class.cast(maybeAdViews)
                    : null;
            return result;
        } catch (IllegalAccessException | TypeNotPresentException | NoSuchFieldException ignored) {
            // missing or inaccessible field: fall through to null
        }
        return null;
    }


}

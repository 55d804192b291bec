/*
 * Offers reflection helpers that read private fields of arbitrary objects and find the foreground
 * Activity. The field readers catch failures and return null. collectFields climbs at most upTo+1
 * classes, stopping at the end of the chain or at a blocked class, then filters what it found
 * through AppUtils type checks.
 */
package p.haeg.mediation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.os.MessageQueue;
import android.os.Trace;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

public class ReflectionUtils {

    /**
     * Class names where collectFields stops climbing, so fields of these classes and their
     * superclasses are never collected.
     */
    public static final Set<String> blockedClassNames = createBlockedClassNames();
    public static final Set<String> queueClassNames = createQueueClassNames();
    /**
     * Computed once at class load. isUiObject checks for AppCompatActivity only when that class
     * exists.
     */
    public static final boolean appCompatPresent = AppUtils.classExists("androidx.appcompat.app.AppCompatActivity");


    /**
     * Reads ActivityThread's mActivities map by reflection and returns the activity of the first
     * record whose paused flag is false, in the map's iteration order. It returns null if the map
     * is null, no record is unpaused, or any reflection step fails.
     */
    public static Activity getCurrentActivity() {
        Activity currentActivity = null;
        try {
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");

            Method currentActivityThreadMethod = activityThreadClass.getMethod("currentActivityThread");
            Object activityThread = currentActivityThreadMethod.invoke(null);
            Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);

            Map<?, ?> activities = (Map<?, ?>) activitiesField.get(activityThread);
            if (activities == null) {
                return null;
            }

            for (Object activityRecord : activities.values()) {
                Class<?> activityRecordClass = activityRecord.getClass();
                Field pausedField = activityRecordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);

                boolean isPaused = pausedField.getBoolean(activityRecord);
                if (!isPaused) {
                    Field activityField = activityRecordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    currentActivity = (Activity) activityField.get(activityRecord);
                    break;
                }
            }
        } catch (ClassNotFoundException | IllegalAccessException | InvocationTargetException |
                 NoSuchMethodException | OutOfMemoryError | NoSuchFieldException e) {
            // ignore
        }
        return currentActivity;
    }


    /**
     * Returns null on any exception, and also when the value is not an instance of fieldType,
     * which includes a null value.
     */
    public static <T> T getFieldValue(Object owner, Class<?> ownerClass, String fieldName, Class<T> fieldType) {

        try {
            Field field = ownerClass.getDeclaredField(fieldName);
            field.setAccessible(true);

            Object value = field.get(owner);
            if (fieldType.isInstance(value)) {
                @SuppressWarnings("unchecked")
                T result = (T) value;
                return result;
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * First reads the field from the class parentLevels above the runtime class. If that gives
     * null, it tries the runtime class and up to five superclasses, six classes in all. Example:
     * with C extends B extends A and parentLevels 2, A is tried first, then C, B, A and Object. If
     * parentLevels climbs past Object, getFieldValue gets a null class and its catch turns that
     * into null.
     */
    public static <T> T getInheritedFieldValue(Object target, String fieldName, int parentLevels, Class<T> expectedType) {
        int maxDepth = 5;

        // Step 1: Navigate up by parentLevels to get initial owner
        Class<?> current = target.getClass();
        for (int i = 0; i < parentLevels; i++) {
            current = current.getSuperclass();
        }

        // Step 2: Try to read field from starting point
        T result = getFieldValue(target, current, fieldName, expectedType);

        if (result != null)
            return result;

        // Step 3: Fall back to walking further up if needed
        current = target.getClass();
        int depth = 0;
        while (current != null && depth <= maxDepth) {
            result = getFieldValue(target, current, fieldName, expectedType);

            if (result != null)
                return result;

            current = current.getSuperclass();
            depth++;
        }
        return null;
    }

    /**
     * Looks only at the runtime class, not superclasses, and logs the failures it catches.
     */
    public static <T> T getDeclaredFieldValue(Object obj, String fieldName, Class<T> type) {
        try {
            Field field = obj.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            Object fieldValue = field.get(obj);
            if (type.isInstance(fieldValue)) {
                @SuppressWarnings("unchecked")
                T result = (T) fieldValue;
                return result;
            }
        } catch (IllegalAccessException | TypeNotPresentException | NoSuchFieldException e) {
            SdkLogger.logException(e);
        }
        return null;
    }

    /**
     * Also returns null on OutOfMemoryError.
     */
    public static Object readField(Object obj, Field field) {
        try {
            field.setAccessible(true);
            return field.get(obj);
        } catch (IllegalAccessException | TypeNotPresentException | OutOfMemoryError e) {
            return null;
        }
    }


    /**
     * Matches by simple type name among the class's own declared fields only, and returns the
     * first match in declaration order.
     */
    public static Field findFieldByTypeName(Class<?> clazz, String typeName) {
        Field[] fields = clazz.getDeclaredFields();
        for (Field field : fields) {
            if (TextUtils.equals(field.getType().getSimpleName(), typeName)) {
                return field;
            }
        }
        return null;
    }


    /**
     * Looks only at the runtime class. Failures, such as a primitive field that cannot be set to
     * null, are logged and not thrown.
     */
    public static void clearField(Object owner, String fieldName) {
        try {
            Field f = owner.getClass().getDeclaredField(fieldName);
            f.setAccessible(true);
            f.set(owner, null);
        } catch (Exception e) {
            SdkLogger.logException(e);
        }
    }


    public static boolean isPositive(int width) {
        return width > 0;
    }

    public static boolean isBlockedClass(Class<?> clazz) {
        // A null class counts as blocked, so the walk in collectFields also ends at the top of the
        // chain.
        return clazz == null || blockedClassNames.contains(clazz.getName());
    }

    public static boolean isUiObject(Object obj) {
        return (obj instanceof Context) || (appCompatPresent && obj instanceof AppCompatActivity);
    }

    /**
     * A limit of 5 lets up to six classes be collected.
     */
    public static Field[] getFilteredFields(Object object, boolean isDiffrentPrimitiveTypes, boolean filterUI) {
        return collectFields(object, isDiffrentPrimitiveTypes, filterUI, 5);
    }

    /**
     * Keeps a field only when AppUtils marks its type as not simple and the field as not an app
     * field.
     */
    public static Field[] filterOutFields(List<Field> inputFields) {
        List<Field> result = new ArrayList<>();
        for (Field field : inputFields) {
            if (!AppUtils.isSimpleType(field.getType()) && !AppUtils.isAppField(field)) {
                result.add(field);
            }
        }
        return result.toArray(new Field[0]);
    }


    public static Field[] collectFields(Object object, boolean isDiffrentPrimitiveTypes, boolean filterUI, int upTo) {
        // Returns an empty array for null, and for a Context or AppCompatActivity when filterUI is
        // set.
        if (object == null || (filterUI && isUiObject(object))) {
            return new Field[0];
        }
        List<Field> fields = new ArrayList<>();
        Class<?> tempClass = object.getClass();
        int depth = 0;
        while (tempClass != null && depth <= upTo) {
            try {
                // Example: for a View subclass, the subclass's fields are collected, and then
                // reaching View ends the walk.
                if (isBlockedClass(tempClass)) {
                    break;
                }
                fields.addAll(Arrays.asList(tempClass.getDeclaredFields()));

            } catch (NoClassDefFoundError | OutOfMemoryError e) {
                // ignore
            }
            // A class whose fields fail to load is skipped, but the walk still moves to its
            // superclass.
            tempClass = tempClass.getSuperclass();
            depth++;
        }
        if (isDiffrentPrimitiveTypes) {
            return filterOutFields(fields);
        } else {
            return filterStringFields(fields);
        }
    }

    /**
     * Keeps fields for which AppUtils.isDifferentSimpleType is false against String.class and that
     * are not app fields.
     */
    public static Field[] filterStringFields(List<Field> inputFields) {
        List<Field> result = new ArrayList<>();
        for (Field field : inputFields) {
            if (!AppUtils.isDifferentSimpleType(field.getType(), String.class)
                    && !AppUtils.isAppField(field)
            ) {
                result.add(field);
            }
        }
        return result.toArray(new Field[0]);
    }

    /**
     * Has no depth limit and returns the declaration nearest to clazz.
     */
    public static Field findField(Class<?> clazz, String fieldName) {
        Class<?> current = clazz;
        while (current != null) {
            try {
                return current.getDeclaredField(fieldName);
            } catch (NoSuchFieldException | OutOfMemoryError e) {
                // Keep going up the superclass chain
            }
            current = current.getSuperclass();
        }
        return null;

    }

    /**
     * Built once into blockedClassNames when the class loads.
     */
    public static Set<String> createBlockedClassNames() {
        Set<String> names = new HashSet<>();
        names.add(View.class.getName());
        names.add(TelephonyManager.class.getName());
        names.add(Intent.class.getName());
        names.add(Method.class.getName());
        names.add(Logger.class.getName());
        names.add(Trace.class.getName());
        names.add(Sensor.class.getName());
        return names;
    }

    public static Set<String> createQueueClassNames() {
        Set<String> names = new HashSet<>();
        names.add(MessageQueue.class.getName());
        return names;
    }

}

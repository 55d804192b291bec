/*
 * Resolves a stored chain of reflected fields that leads from an ad object to a value of a wanted
 * class. The value comes back wrapped in a CacheEntry whose persistent flag says whether it was
 * found. find gets the chain for an ad object type from AdCache and picks one of two walkers:
 * findInPath follows the Field already stored in each entry when the chain starts at a root entry,
 * and findInPathRecursive otherwise searches the current object's fields for one that each entry
 * matches. At a collection, view group, array, map, proxy or reference, both walkers recurse with
 * the rest of the chain.
 */
package p.haeg.mediation;

import android.os.MessageQueue;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.appharbr.sdk.utils.CachedFieldType;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Collection;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public class FieldPathSearcher {
    /**
     * Walks the chain from adObject by reading the Field stored in each entry. It never throws:
     * any Exception or OutOfMemoryError is swallowed and yields a non-persistent entry that
     * carries the original adObject. Example: with the chain [a REGULAR, b COLLECTION, c REGULAR],
     * it reads adObject.a, then recurses with [c] for each item of that object's b collection. The
     * first item whose c is an instance of targetClass gives the hit, and that hit's data is
     * replaced by the collection.
     */
    public static CacheEntry findInPath(AdObjectType adObjectType, Class<?> targetClass, Object adObject, String adKey, SafeStack<PathEntry> fieldsLinkedStack, boolean isSkipClassCheck) {
        Object result = adObject;

        try {
            // The result != null test stops the walk as soon as a container case sets result to
            // null or a REGULAR read yields null.
            for (int i = 0; i < fieldsLinkedStack.size() && result != null; i++) {
                Field field = fieldsLinkedStack.get(i).getField();
                CachedFieldType cachedFieldType = fieldsLinkedStack.get(i).getType();
                SafeStack<PathEntry> subStack = new SafeStack<>();

                switch (cachedFieldType) {
                    case REGULAR:
                        // Stop if trying to read a regular field from MessageQueue
                        if (result instanceof MessageQueue) {
                            // The entry carries the queue itself as data, not adObject.
                            return new CacheEntry(false, adObjectType, result);
                        }
                        result = ReflectionUtils.readField(result, field);
                        break;
                    case COLLECTION:
                        Collection<?> collection = (Collection<?>) ReflectionUtils.readField(result, field);
                        if (collection == null) {
                            result = null;
                            break;
                        }
                        // Each element is walked with only the entries after this one. subStack is
                        // created anew on every step, so a recursion never sees an earlier step's
                        // entries.
                        subStack.addAll(fieldsLinkedStack.subList(i + 1, fieldsLinkedStack.size()));
                        for (Object item : collection) {
                            CacheEntry adInfoHolder = findInPath(adObjectType, targetClass, item, adKey, subStack, true);
                            // The first persistent hit has its data replaced by the collection
                            // that held it, so callers get the container rather than the element,
                            // and later elements are not visited.
                            if (adInfoHolder.isPersistent()) {
                                adInfoHolder.setData(collection);
                                return adInfoHolder;
                            }
                        }
                        break;
                    case CHILD_VIEW:

                        // Children are visited in index order from 0 to getChildCount() - 1, and
                        // null children are skipped.
                        ViewGroup viewGroup = (ViewGroup) ReflectionUtils.readField(result, field);
                        if (viewGroup == null) {
                            result = null;
                            break;
                        }

                        subStack.addAll(fieldsLinkedStack.subList(i + 1, fieldsLinkedStack.size()));
                        for (int k = 0; k < viewGroup.getChildCount(); k++) {
                            View child = viewGroup.getChildAt(k);
                            if (child != null) {
                                CacheEntry adInfoHolder = findInPath(adObjectType, targetClass, child, adKey, subStack, true);
                                if (adInfoHolder.isPersistent()) {
                                    adInfoHolder.setData(viewGroup);
                                    return adInfoHolder;
                                }
                            }
                        }
                        break;
                    case OBJECT_ARRAY:
                        Object[] objectArray = (Object[]) ReflectionUtils.readField(result, field);
                        if (objectArray == null) {
                            result = null;
                            break;
                        }

                        subStack.addAll(fieldsLinkedStack.subList(i + 1, fieldsLinkedStack.size()));
                        for (Object item : objectArray) {
                            CacheEntry adInfoHolder = findInPath(adObjectType, targetClass, item, adKey, subStack, true);
                            if (adInfoHolder.isPersistent()) {
                                adInfoHolder.setData(objectArray);
                                return adInfoHolder;
                            }
                        }
                        break;
                    case MAP_KEY:
                        // Only the keys are walked here; MAP_VALUE does the same over the values.
                        Map<?, ?> keyMap = (Map<?, ?>) ReflectionUtils.readField(result, field);
                        if (keyMap == null) {
                            result = null;
                            break;
                        }
                        subStack.addAll(fieldsLinkedStack.subList(i + 1, fieldsLinkedStack.size()));
                        for (Map.Entry<?, ?> entry : keyMap.entrySet()) {
                            CacheEntry adInfoHolder = findInPath(adObjectType, targetClass, entry.getKey(), adKey, subStack, true);
                            if (adInfoHolder.isPersistent()) {
                                adInfoHolder.setData(keyMap);
                                return adInfoHolder;
                            }
                        }
                        break;
                    case MAP_VALUE:
                        // Values are walked in the map's own iteration order, and the first
                        // persistent one wins.
                        Map<?, ?> valueMap = (Map<?, ?>) ReflectionUtils.readField(result, field);
                        if (valueMap == null) {
                            result = null;
                            break;
                        }
                        subStack.addAll(fieldsLinkedStack.subList(i + 1, fieldsLinkedStack.size()));
                        for (Map.Entry<?, ?> entry : valueMap.entrySet()) {
                            CacheEntry adInfoHolder = findInPath(adObjectType, targetClass, entry.getValue(), adKey, subStack, true);
                            if (adInfoHolder.isPersistent()) {
                                adInfoHolder.setData(valueMap);
                                return adInfoHolder;
                            }
                        }
                        break;
                    case PROXY:
                        // For a dynamic proxy, the walk continues in the InvocationHandler that
                        // Proxy.getInvocationHandler returns.
                        Proxy proxy = (Proxy) ReflectionUtils.readField(result, field);
                        if (proxy == null) {
                            result = null;
                            break;
                        }
                        subStack.addAll(fieldsLinkedStack.subList(i + 1, fieldsLinkedStack.size()));
                        CacheEntry adInfoHolder = findInPath(adObjectType, targetClass, Proxy.getInvocationHandler(proxy), adKey, subStack, false);
                        if (adInfoHolder.isPersistent()) {
                            // Unlike the container cases, data becomes the object that owns the
                            // proxy field, not the proxy itself.
                            adInfoHolder.setData(result);
                            return adInfoHolder;
                        }
                        break;
                    case WEAKREFERENCE:
                        WeakReference<?> weakReference = (WeakReference<?>) ReflectionUtils.readField(result, field);
                        // A cleared referent counts as a missing value, so the walk ends here with
                        // no hit.
                        if (weakReference == null || weakReference.get() == null) {
                            result = null;
                            break;
                        }
                        subStack.addAll(fieldsLinkedStack.subList(i + 1, fieldsLinkedStack.size()));
                        adInfoHolder = findInPath(adObjectType, targetClass, weakReference.get(), adKey, subStack, false);
                        if (adInfoHolder.isPersistent()) {
                            adInfoHolder.setData(result);
                            return adInfoHolder;
                        }
                        break;
                    case ATOMICREFERENCE:
                        AtomicReference<?> atomicReference = (AtomicReference<?>) ReflectionUtils.readField(result, field);
                        // An AtomicReference that holds null is handled the same way as a missing
                        // one.
                        if (atomicReference == null || atomicReference.get() == null) {
                            result = null;
                            break;
                        }
                        subStack.addAll(fieldsLinkedStack.subList(i + 1, fieldsLinkedStack.size()));
                        adInfoHolder = findInPath(adObjectType, targetClass, atomicReference.get(), adKey, subStack, false);
                        if (adInfoHolder.isPersistent()) {
                            adInfoHolder.setData(result);
                            return adInfoHolder;
                        }
                        break;
                }
            }

            // A null result fails isInstance, so a broken chain ends as a non-persistent entry.
            if (targetClass.isInstance(result)) {
                return new CacheEntry(true, adObjectType, result);
            }

        } catch (Exception | OutOfMemoryError e) {
        }

        // Reached on a miss or after a swallowed error. Data is the starting adObject, not the
        // last value read.
        return new CacheEntry(false, adObjectType, adObject);
    }

    /**
     * Looks up the stored chain for adObjectType in cache and returns a non-persistent entry
     * holding bannerObject when there is no chain or it is empty. A non-empty adKey is lowercased
     * with Locale.US, so the String test in findInPathRecursive compares lowercased text on both
     * sides. Exceptions are logged and reported as SDK exceptions instead of being thrown.
     */
    public static CacheEntry find(AdObjectType adObjectType, Class<?> targetClass, Object bannerObject, AdCache cache, String adKey, boolean isSkipClassCheck) {
        try {
            SafeStack<PathEntry> stack = cache.getCachedAd(adObjectType);
            if (stack != null && !stack.isEmpty()) {
                if (!TextUtils.isEmpty(adKey)) {
                    adKey = adKey.toLowerCase(Locale.US);
                }
                // A chain whose first entry is a root is followed through its stored fields, and
                // any instance of targetClass counts. Any other chain is matched field by field,
                // with isSkipClassCheck passed on to field filtering.
                if (isValidPath(stack)) {
                    return findInPath(adObjectType, targetClass, bannerObject, adKey, stack, false);
                } else {
                    return findInPathRecursive(adObjectType, targetClass, bannerObject, cache, stack, adKey, isSkipClassCheck);
                }
            }
            // With no stored chain, nothing is searched.
            return new CacheEntry(false, adObjectType, bannerObject);
        } catch (Exception e) {
            SdkLogger.logThrowable(e);
            CrashReporter.INSTANCE.reportThrowable(e, "saved_exception", ErrorType.SDK_EXCEPTION, "exception", null);
            return new CacheEntry(false, adObjectType, bannerObject);
        }
    }


    /**
     * Walks the chain from obj. At each step it asks ReflectionUtils.getFilteredFields for the
     * fields of the object reached so far, follows the first field with a non-empty name that the
     * entry matches, and hands that field to the entry through setCurrentField. If no field
     * matches, result stays the same object for the next entry. A final String result is accepted
     * only when adKey is set and its lowercased text contains adKey. Errors, including
     * OutOfMemoryError, are swallowed and give a non-persistent entry that holds obj.
     */
    public static CacheEntry findInPathRecursive(AdObjectType adObjectType, Class<?> targetClass, Object obj, AdCache adCache, SafeStack<PathEntry> stack, String adKey, boolean isSkipClassCheck) {
        Object result = obj;

        try {
            for (int i = 0; i < stack.size(); i++) {
                PathEntry currentField = stack.get(i);
                // Fields are fetched again from whatever result holds now, so each step matches
                // against the object reached by the previous one.
                Field[] fields = ReflectionUtils.getFilteredFields(result, isSkipClassCheck, false);

                for (Field field : fields) {
                    // Fields without a name are skipped before matchesField is consulted.
                    if (!TextUtils.isEmpty(field.getName()) && currentField.matchesField(field)) {
                        currentField.setCurrentField(field);
                        SafeStack<PathEntry> subStack = new SafeStack<>();

                        switch (currentField.getType()) {
                            case REGULAR:
                                // Stop if trying to read a regular field from MessageQueue
                                if (result instanceof MessageQueue) {
                                    // The walk stops before reading into a MessageQueue and
                                    // returns the queue as the data of a non-persistent entry.
                                    return new CacheEntry(false, adObjectType, result);
                                }

                                result = ReflectionUtils.readField(result, field);
                                break;
                            case COLLECTION:
                                Collection<?> collection = (Collection<?>) ReflectionUtils.readField(result, field);
                                if (collection == null) {
                                    result = null;
                                    // continue resumes the field loop with the next candidate
                                    // field while result is now null. It does not end the step the
                                    // way the break after the switch does.
                                    continue;
                                }
                                // The remaining entries are searched from each element. adKey and
                                // isSkipClassCheck are passed down, so the String key test and the
                                // field filtering also apply inside the container.
                                subStack.addAll(stack.subList(i + 1, stack.size()));
                                for (Object item : collection) {
                                    CacheEntry adInfoHolder = findInPathRecursive(adObjectType, targetClass, item, adCache, subStack, adKey, isSkipClassCheck);
                                    if (adInfoHolder.isPersistent()) {
                                        adInfoHolder.setData(collection);
                                        return adInfoHolder;
                                    }
                                }
                                break;
                            case CHILD_VIEW:

                                ViewGroup viewGroup = (ViewGroup) ReflectionUtils.readField(result, field);
                                if (viewGroup == null) {
                                    result = null;
                                    continue;
                                }

                                subStack.addAll(stack.subList(i + 1, stack.size()));
                                for (int k = 0; k < viewGroup.getChildCount(); k++) {
                                    View child = viewGroup.getChildAt(k);
                                    if (child != null) {
                                        CacheEntry adInfoHolder = findInPathRecursive(adObjectType, targetClass, child, adCache, subStack, adKey, isSkipClassCheck);
                                        if (adInfoHolder.isPersistent()) {
                                            adInfoHolder.setData(viewGroup);
                                            return adInfoHolder;
                                        }
                                    }
                                }
                                break;
                            case OBJECT_ARRAY:
                                Object[] objectArray = (Object[]) ReflectionUtils.readField(result, field);
                                if (objectArray == null) {
                                    result = null;
                                    continue;
                                }
                                subStack.addAll(stack.subList(i + 1, stack.size()));
                                for (Object item : objectArray) {
                                    CacheEntry adInfoHolder = findInPathRecursive(adObjectType, targetClass, item, adCache, subStack, adKey, isSkipClassCheck);
                                    if (adInfoHolder.isPersistent()) {
                                        adInfoHolder.setData(objectArray);
                                        return adInfoHolder;
                                    }
                                }
                                break;
                            case MAP_KEY:
                                Map<?, ?> keyMap = (Map<?, ?>) ReflectionUtils.readField(result, field);
                                if (keyMap == null) {
                                    result = null;
                                    continue;
                                }
                                subStack.addAll(stack.subList(i + 1, stack.size()));
                                for (Map.Entry<?, ?> entry : keyMap.entrySet()) {
                                    CacheEntry adInfoHolder = findInPathRecursive(adObjectType, targetClass, entry.getKey(), adCache, subStack, adKey, isSkipClassCheck);
                                    if (adInfoHolder.isPersistent()) {
                                        adInfoHolder.setData(keyMap);
                                        return adInfoHolder;
                                    }
                                }
                                break;
                            case MAP_VALUE:
                                Map<?, ?> valueMap = (Map<?, ?>) ReflectionUtils.readField(result, field);
                                if (valueMap == null) {
                                    result = null;
                                    continue;
                                }
                                subStack.addAll(stack.subList(i + 1, stack.size()));
                                for (Map.Entry<?, ?> entry : valueMap.entrySet()) {
                                    CacheEntry adInfoHolder = findInPathRecursive(adObjectType, targetClass, entry.getValue(), adCache, subStack, adKey, isSkipClassCheck);
                                    if (adInfoHolder.isPersistent()) {
                                        adInfoHolder.setData(valueMap);
                                        return adInfoHolder;
                                    }
                                }
                                break;
                            case PROXY:
                                Proxy proxy = (Proxy) ReflectionUtils.readField(result, field);
                                if (proxy == null) {
                                    result = null;
                                    continue;
                                }
                                subStack.addAll(stack.subList(i + 1, stack.size()));
                                // The proxy's invocation handler is searched, and a hit's data
                                // becomes the object that holds the proxy field.
                                CacheEntry adInfoHolder = findInPathRecursive(adObjectType, targetClass, Proxy.getInvocationHandler(proxy), adCache, subStack, adKey, isSkipClassCheck);
                                if (adInfoHolder.isPersistent()) {
                                    adInfoHolder.setData(result);
                                    return adInfoHolder;
                                }
                                break;
                            case WEAKREFERENCE:
                                WeakReference<?> weakReference = (WeakReference<?>) ReflectionUtils.readField(result, field);
                                // A cleared referent is handled like a null field.
                                if (weakReference == null || weakReference.get() == null) {
                                    result = null;
                                    continue;
                                }
                                subStack.addAll(stack.subList(i + 1, stack.size()));
                                adInfoHolder = findInPathRecursive(adObjectType, targetClass, weakReference.get(), adCache, subStack, adKey, isSkipClassCheck);
                                if (adInfoHolder.isPersistent()) {
                                    adInfoHolder.setData(result);
                                    return adInfoHolder;
                                }
                                break;
                            case ATOMICREFERENCE:
                                AtomicReference<?> atomicReference = (AtomicReference<?>) ReflectionUtils.readField(result, field);
                                if (atomicReference == null || atomicReference.get() == null) {
                                    result = null;
                                    continue;
                                }
                                subStack.addAll(stack.subList(i + 1, stack.size()));
                                adInfoHolder = findInPathRecursive(adObjectType, targetClass, atomicReference.get(), adCache, subStack, adKey, isSkipClassCheck);
                                if (adInfoHolder.isPersistent()) {
                                    adInfoHolder.setData(result);
                                    return adInfoHolder;
                                }
                                break;
                        }
                        // Only the first matching field is followed at each step
                        break;
                    }
                }
            }

            if (targetClass.isInstance(result)) {
                String resultString = null;
                // Example: adKey "banner", already lowercased by find, and result "TopBanner_1"
                // give "topbanner_1", which contains it, so the entry is persistent. A result of
                // "Footer" would give a non-persistent entry holding obj.
                if (adKey != null && result instanceof String) {
                    resultString = ((String) result).toLowerCase(Locale.US);
                    if (resultString.contains(adKey)) {
                        return new CacheEntry(true, adObjectType, result);
                    } else {
                        return new CacheEntry(false, adObjectType, obj);
                    }
                }
                // Non-String results, and any result when adKey is null, pass on the class check
                // alone.
                return new CacheEntry(true, adObjectType, result);
            }
        } catch (Exception | OutOfMemoryError e) {
        }
        return new CacheEntry(false, adObjectType, obj);
    }

    /**
     * True only for a non-null, non-empty chain whose first entry reports isRoot; find uses this
     * to choose between the two walkers.
     */
    public static boolean isValidPath(SafeStack<PathEntry> stack) {
        if (stack != null && !stack.isEmpty()) {
            PathEntry root = stack.get(0);
            return root.isRoot();
        }
        return false;
    }
}

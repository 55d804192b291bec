/*
 * Searches the fields of an ad object depth first by reflection and returns the first JSONObject
 * that passes hasRequiredKeys. The search looks through weak and atomic references, proxy
 * invocation handlers, collection items, map values and array elements. While it descends, a stack
 * of PathEntry records which field and container kind led to each level. On a hit that stack is
 * stored in the shared cache. A later call for a cached type first asks FieldPathSearcher to
 * follow the stored path.
 */
package p.haeg.mediation;

import com.appharbr.sdk.utils.CachedFieldType;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

/**
 * Walks an object graph by reflection, up to a depth limit, looking for a JSONObject that meets
 * key rules. The field path to the hit is cached per AdObjectType.
 */
public class JsonFieldScanner {

	/**
	 * One cache is shared by every call, sized from the SDK settings when the class loads.
	 */
	public static final AdCache cache = new AdCache(SdkSettings.settings.getCacheLimit(), AdObjectType.defaultType());

	/** As findJsonObject below, with the required keys as the network configs list them. */
	public static JSONObject findJsonObject(AdObjectType adKey, Object adObject, Integer targetNumOfKeys, List<String> requiredKeys, Integer maxDepth) {
		// A null key list becomes a null array, which hasRequiredKeys treats as no key
		// requirement.
		return findJsonObject(adKey, adObject, targetNumOfKeys, requiredKeys != null ? requiredKeys.toArray(new String[0]) : null, maxDepth);
	}

	public static JSONObject findJsonObject(AdObjectType adKey, Object adObject, Integer targetNumOfKeys, String[] requiredKeys, Integer maxDepth) {

		if (adObject == null) return null;

		// Records the containers and objects already descended into, so a shared or cyclic
		// reference is skipped. It is built with a bound of 2000 and cleared in the finally block
		// whatever the outcome.
		var visitedObjects = new BoundedClassSet<>(2000);
		if (cache.isCached(adKey)) {
			CacheEntry entry = FieldPathSearcher.find(adKey, JSONObject.class, adObject, cache, null, true);
			// A cached path is used only when the entry reports itself persistent; otherwise the
			// full scan below runs and caches the path it finds.
			if (entry.isPersistent()) {
				return (JSONObject) entry.getSource();
			}
		}
		try {
			SafeStack<PathEntry> paths = new SafeStack<>();
			// A null key count becomes 0, so any size passes. maxDepth is unboxed here and must
			// not be null, since only IllegalAccessException is caught.
			ReflectionResult<JSONObject> result = scanForJsonObject(adObject, targetNumOfKeys != null ? targetNumOfKeys : 0, requiredKeys, visitedObjects, paths, "", maxDepth, 0);
			if (result == null) return null;
			// Only a successful scan is cached; a miss leaves the cache unchanged.
			cache.cacheAd(adKey, paths);
			return result.getValue();
		} catch (IllegalAccessException e) {
			return null;
		} finally {
			visitedObjects.clear();
		}
	}


	/**
	 * Checks each field of obj in order and returns on the first match, so field order decides
	 * which JSONObject wins. Before each recursive call the caller pushes the field's PathEntry,
	 * and the callee pops one entry when it returns without a hit. On success the stack therefore
	 * holds the path from the root down to the matching field.
	 */
	public static ReflectionResult<JSONObject> scanForJsonObject(
			Object obj,
			int targetNumOfKeys,
			String[] requiredKeys,
			BoundedClassSet<Object> visitedObjects,
			SafeStack<PathEntry> currentPath,
			String path, int maxDepth, int currentDepth) throws IllegalAccessException {
		Field[] allFields = ReflectionUtils.getFilteredFields(obj, true, ReflectionUtils.isPositive(currentDepth));

		// An object with no readable fields ends this branch; the pop balances the entry its
		// caller pushed.
		if (allFields.length < 1) {
			currentPath.pop();
			return null;
		}

		// Skip the SDK's own classes
		if (obj.getClass().getPackage() != null && (obj.getClass().getPackage().getName().startsWith("com.appharbr")
				|| obj.getClass().getPackage().getName().startsWith("p.haeg.w"))) {
			currentPath.pop();
			return null;
		}

		for (Field field : allFields) {
			Object fieldValue = ReflectionUtils.readField(obj, field);
			// Null fields and enum constants are never inspected further.
			if (fieldValue == null || fieldValue.getClass().isEnum()) continue;
			try {
				// Only values put into visitedObjects are skipped here: plain objects, plus the
				// collection, map or array containers that were descended into. Reference targets
				// and proxy handlers are not recorded.
				if (visitedObjects.contains(fieldValue)) {
					continue;
				}

				Class<?> fieldValueClass = fieldValue.getClass();

				if (AppUtils.isDifferentSimpleType(fieldValueClass, String.class)) {
					continue;
				} else if (fieldValue instanceof JSONObject) {
					JSONObject resultJsonObject = (JSONObject) fieldValue;
					if (hasRequiredKeys(resultJsonObject, targetNumOfKeys, requiredKeys)) {
						currentPath.push(new PathEntry(field, CachedFieldType.REGULAR));
						return new ReflectionResult<>(resultJsonObject, path + "." + field.getName(), fieldValue, currentDepth);
					}
				} else if (ReflectionUtils.isUiObject(fieldValue)) {
					continue;
				} else if (fieldValue instanceof WeakReference) {
					if (((WeakReference<?>) fieldValue).get() instanceof JSONObject) {
						JSONObject resultJsonObject = (JSONObject) ((WeakReference<?>) fieldValue).get();
						if (hasRequiredKeys(resultJsonObject, targetNumOfKeys, requiredKeys)) {
							currentPath.push(new PathEntry(field, CachedFieldType.WEAKREFERENCE));
							return new ReflectionResult<>(resultJsonObject, path + "." + field.getName(), fieldValue, currentDepth);
						}
					} else if (currentDepth + 1 < maxDepth) {
						currentPath.push(new PathEntry(field, CachedFieldType.WEAKREFERENCE));
						ReflectionResult<JSONObject> result = scanForJsonObject(((WeakReference<?>) fieldValue).get(), targetNumOfKeys, requiredKeys, visitedObjects, currentPath, path + "." + field.getName(), maxDepth, currentDepth + 1);
						if (result != null) {
							return result;
						}
					}
				} else if (fieldValue instanceof AtomicReference) {
					if (((AtomicReference<?>) fieldValue).get() instanceof JSONObject) {
						JSONObject resultJsonObject = (JSONObject) ((AtomicReference<?>) fieldValue).get();
						if (hasRequiredKeys(resultJsonObject, targetNumOfKeys, requiredKeys)) {
							currentPath.push(new PathEntry(field, CachedFieldType.ATOMICREFERENCE));
							return new ReflectionResult<>(resultJsonObject, path + "." + field.getName(), fieldValue, currentDepth);
						}
					} else if (currentDepth + 1 < maxDepth) {
						currentPath.push(new PathEntry(field, CachedFieldType.ATOMICREFERENCE));
						ReflectionResult<JSONObject> result = scanForJsonObject(((AtomicReference<?>) fieldValue).get(), targetNumOfKeys, requiredKeys, visitedObjects, currentPath, path + "." + field.getName(), maxDepth, currentDepth + 1);
						if (result != null) {
							return result;
						}
					}
				} else if (fieldValue instanceof Proxy) {
					// A proxy is searched through its InvocationHandler object, not through the
					// proxy's own fields.
					InvocationHandler value = Proxy.getInvocationHandler(fieldValue);
					if (currentDepth + 1 < maxDepth) {
						currentPath.push(new PathEntry(field, CachedFieldType.PROXY));
						ReflectionResult<JSONObject> result = scanForJsonObject(value, targetNumOfKeys, requiredKeys, visitedObjects, currentPath, path + "." + field.getName(), maxDepth, currentDepth + 1);
						if (result != null) {
							return result;
						}
					}
				} else if (fieldValue instanceof Collection) {
					// Items are tried in iteration order, and each non-JSON item gets its own
					// pushed entry, which the failed recursive call pops again.
					if (((Collection<?>) fieldValue).isEmpty()) continue;
					for (Object item : (Collection<?>) fieldValue) {
						if (item instanceof JSONObject) {
							if (hasRequiredKeys((JSONObject) item, targetNumOfKeys, requiredKeys)) {
								currentPath.push(new PathEntry(field, CachedFieldType.COLLECTION));
								return new ReflectionResult<>((JSONObject) item, path + "." + field.getName(), fieldValue, currentDepth);
							}
						} else if (item == null) {
							continue;
						} else if (currentDepth + 1 < maxDepth) {
							currentPath.push(new PathEntry(field, CachedFieldType.COLLECTION));
							visitedObjects.put(fieldValue);
							ReflectionResult<JSONObject> result = scanForJsonObject(item, targetNumOfKeys, requiredKeys, visitedObjects, currentPath, path + "." + field.getName(), maxDepth, currentDepth + 1);
							if (result != null) {
								return result;
							}
						}
					}
				} else if (fieldValue instanceof Map) {
					// Only map values are searched; keys are ignored.
					for (Map.Entry<?, ?> entry : ((Map<?, ?>) fieldValue).entrySet()) {
						if (entry.getValue() instanceof JSONObject) {
							if (hasRequiredKeys((JSONObject) entry.getValue(), targetNumOfKeys, requiredKeys)) {
								currentPath.push(new PathEntry(field, CachedFieldType.MAP_VALUE));
								return new ReflectionResult<>((JSONObject) entry.getValue(), path + "." + field.getName(), fieldValue, currentDepth);
							}

						} else if (entry.getValue() == null) {
							continue;
						} else if (currentDepth + 1 < maxDepth) {
							visitedObjects.put(fieldValue);
							currentPath.push(new PathEntry(field, CachedFieldType.MAP_VALUE));
							ReflectionResult<JSONObject> result = scanForJsonObject(entry.getValue(), targetNumOfKeys, requiredKeys, visitedObjects, currentPath, path + "." + field.getName(), maxDepth, currentDepth + 1);
							if (result != null) {
								return result;
							}
						}
					}
				} else if (fieldValue instanceof Object[]) {
					// Array elements follow the same per-item rule as collection items.
					if (((Object[]) fieldValue).length < 1) continue;
					for (Object item : (Object[]) fieldValue) {
						if (item instanceof JSONObject) {
							if (hasRequiredKeys((JSONObject) item, targetNumOfKeys, requiredKeys)) {
								currentPath.push(new PathEntry(field, CachedFieldType.OBJECT_ARRAY));
								return new ReflectionResult<>((JSONObject) item, path + "." + field.getName(), fieldValue, currentDepth);
							}
						} else if (item == null) {
							continue;
						} else if (currentDepth + 1 < maxDepth) {
							currentPath.push(new PathEntry(field, CachedFieldType.OBJECT_ARRAY));
							visitedObjects.put(fieldValue);
							ReflectionResult<JSONObject> result = scanForJsonObject(item, targetNumOfKeys, requiredKeys, visitedObjects, currentPath, path + "." + field.getName(), maxDepth, currentDepth + 1);
							if (result != null) {
								return result;
							}
						}
					}
				} else if (currentDepth + 1 < maxDepth) {
					// A plain object is marked visited before descent, so a reference back to it
					// from deeper down is skipped.
					visitedObjects.put(fieldValue);
					currentPath.push(new PathEntry(field, CachedFieldType.REGULAR));
					ReflectionResult<JSONObject> result = scanForJsonObject(fieldValue, targetNumOfKeys, requiredKeys, visitedObjects, currentPath, path + "." + field.getName(), maxDepth, currentDepth + 1);
					if (result != null) {
						return result;
					}
				}
			} catch (Exception e) {
				// A failure on one field, including OutOfMemoryError, is logged and the loop
				// continues with the next field.
				SdkLogger.logThrowable(e);
			} catch (OutOfMemoryError e) {
				SdkLogger.logThrowable(e);
			}
		}
		// No field matched, so this level's entry is popped and the caller's stack returns to its
		// state before the push.
		currentPath.pop();
		return null;
	}

	public static void noop() {

	}

	/**
	 * Passes when the object has at least targetNumOfKeys keys and every required key. For
	 * {"a":1,"b":2}, target 2 with key a passes and target 3 fails. A null or empty key array
	 * checks size only.
	 */
	public static boolean hasRequiredKeys(JSONObject json, int targetNumOfKeys, String[] requiredKeys) {
		if (json == null) return false;
		int numberOfFields = json.length();
		if (numberOfFields < targetNumOfKeys) return false;
		if (requiredKeys == null) return true;
		for (String requiredKey : requiredKeys) {
			if (!json.has(requiredKey)) return false;
		}
		return true;

	}

}

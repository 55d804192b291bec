package p.haeg.mediation;

import android.view.View;
import android.view.ViewGroup;

import com.appharbr.sdk.utils.CachedFieldType;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Static helpers that walk an object graph by reflection, depth first, to find a value of a given
 * type or an object that declares a field of a given name. Typed searches can record the winning
 * field path in the shared cache, keyed by AdObjectType, so later lookups can replay it.
 */
public class DeepSearch {

	public static final AdCache cache = new AdCache(SdkSettings.settings.getCacheLimit(), AdObjectType.defaultType());

	public static <T> T findFirst(Class<T> clazz, Object object, Integer depth) {
		// isDeep is false, so repeated classes are skipped from the root down.
		return findFirstDeep(clazz, object, depth, false);
	}

	/**
	 * Returns the object itself when it already matches, before any reflection.
	 */
	public static <T> T findFirstDeep(Class<T> clazz, Object object, Integer depth, boolean isDeep) {
		if (object == null) {
			return null;
		}
		if (clazz.isInstance(object)) {
			return (T) object;
		}
		// A fresh skip set per call, so classes skipped in one search do not affect another.
		BoundedClassSet<Class<?>> exclusions = new BoundedClassSet<>(2000);
		HashSet<Class<?>> exclusionExceptions = new HashSet<>();
		SafeStack<PathEntry> cacheItems = new SafeStack<>();
		// A null depth defaults to 50 levels below the root.
		ReflectionResult<T> result = findPath(clazz, object, exclusions, exclusionExceptions, cacheItems, "", depth != null ? depth : 50, 0, isDeep);
		exclusions.clear();
		return result != null ? result.getValue() : null;
	}

	public static Object findFirstByFieldName(String fieldName, Object object, Integer depth) {
		if (object == null) {
			return null;
		}
		BoundedClassSet<Class<?>> exclusions = new BoundedClassSet<>(2000);
		HashSet<Class<?>> exclusionExceptions = new HashSet<>();

		ReflectionResult<Object> result = findPathByName(fieldName, object, exclusions, exclusionExceptions, "", depth != null ? depth : 50, 0, false);
		exclusions.clear();
		return result != null ? result.getValue() : null;
	}

	public static <T> T findCachedExcluding(AdObjectType adObjectType, Class<T> clazz, Object object, Class<?>[] exceptions, Integer depth) {
		if (object == null) {
			return null;
		}
		if (clazz.isInstance(object)) {
			return (T) object;
		}
		BoundedClassSet<Class<?>> exclusions = new BoundedClassSet<>(2000);
		// A stored path for this type is replayed first. Only a persistent result short-circuits;
		// otherwise the full walk below runs.
		if (cache.isCached(adObjectType)) {
			CacheEntry persistent = FieldPathSearcher.find(adObjectType, clazz, object, cache, null, false);
			if (persistent.isPersistent()) {
				return (T) persistent.getSource();
			}
		}
		// The given classes go into the skip set before the walk. Because exclusionExceptions
		// stays empty and isDeep is false, objects of those classes are never descended into.
		exclusions.putAll(exceptions);
		HashSet<Class<?>> exclusionExceptions = new HashSet<>();
		SafeStack<PathEntry> cacheItems = new SafeStack<>();
		ReflectionResult<T> result = findPath(clazz, object, exclusions, exclusionExceptions, cacheItems, "", depth != null ? depth : 50, 0, false);
		exclusions.clear();
		if (result != null) {
			// The path is cached only on a match, using the field steps left in cacheItems by
			// findPath.
			cache.cacheAd(adObjectType, cacheItems);
			return result.getValue();
		}
		return null;
	}

	public static <T> T findCached(AdObjectType adObjectType, Class<T> clazz, Object object, Integer depth) {
		if (object == null) {
			return null;
		}
		if (clazz.isInstance(object)) {
			return (T) object;
		}
		BoundedClassSet<Class<?>> exclusions = new BoundedClassSet<>(2000);
		HashSet<Class<?>> exclusionExceptions = new HashSet<>();
		if (cache.isCached(adObjectType)) {
			CacheEntry persistent = FieldPathSearcher.find(adObjectType, clazz, object, cache, null, false);
			if (persistent.isPersistent()) {
				return (T) persistent.getSource();
			}
		}
		SafeStack<PathEntry> cacheItems = new SafeStack<>();
		ReflectionResult<T> result = findPath(clazz, object, exclusions, exclusionExceptions, cacheItems, "", depth, 0, false);
		exclusions.clear();
		if (result != null) {
			cache.cacheAd(adObjectType, cacheItems);
			return result.getValue();
		}
		return null;
	}

	public static <T> ReflectionResult<T> findPathCached(AdObjectType adObjectType, Class<T> clazz, Object object, Integer depth) {
		if (object == null) {
			return null;
		}
		BoundedClassSet<Class<?>> exclusions = new BoundedClassSet<>(2000);
		HashSet<Class<?>> exclusionExceptions = new HashSet<>();
		if (cache.isCached(adObjectType)) {
			CacheEntry persistent = FieldPathSearcher.find(adObjectType, clazz, object, cache, null, false);
			if (persistent.isPersistent()) {
				// The cached match is built but not returned; the full search below still runs
				new ReflectionResult<>(persistent.getSource(), "", persistent.getData(), cache.getCachedAd(adObjectType).size());
			}
		}
		SafeStack<PathEntry> cacheItems = new SafeStack<>();
		ReflectionResult<T> result = findPath(clazz, object, exclusions, exclusionExceptions, cacheItems, "", depth, 0, false);
		exclusions.clear();
		if (result != null) {
			cache.cacheAd(adObjectType, cacheItems);
		}
		return result;
	}

	public static <T> T findCachedDeep(AdObjectType adObjectType, Class<T> clazz, Object object, Integer depth, boolean isDeep) {
		if (object == null) {
			return null;
		}
		if (clazz.isInstance(object)) {
			return (T) object;
		}
		BoundedClassSet<Class<?>> exclusions = new BoundedClassSet<>(2000);
		HashSet<Class<?>> exclusionExceptions = new HashSet<>();
		// A stored path for this type is replayed first. Only a persistent result short-circuits;
		// otherwise the full walk below runs.
		if (cache.isCached(adObjectType)) {
			CacheEntry persistent = FieldPathSearcher.find(adObjectType, clazz, object, cache, null, false);
			if (persistent.isPersistent()) {
				return (T) persistent.getSource();
			}
		}
		SafeStack<PathEntry> cacheItems = new SafeStack<>();
		ReflectionResult<T> result = findPath(clazz, object, exclusions, exclusionExceptions, cacheItems, "", depth, 0, isDeep);
		exclusions.clear();
		if (result != null) {
			cache.cacheAd(adObjectType, cacheItems);
			return result.getValue();
		}
		return null;
	}

	/**
	 * Collects every reachable value of the type, not just the first. A fresh visited set is used
	 * per call and emptied afterwards. IllegalAccessException yields an empty set.
	 */
	public static <T> Set<T> collectInstances(
			Class<T> clazz,
			Object obj,
			int maxDepth
	) {
		ThreadSafeSet<Object> visited = new ThreadSafeSet<>();
		try {
			return collectInstancesInto(
					clazz,
					obj,
					visited,
					new HashSet<T>(),
					0,
					maxDepth
			);
		} catch (IllegalAccessException e) {
			return new HashSet<>();
		} finally {
			visited.clearItems();
		}
	}

	/**
	 * Adds matches to results and returns the same set. A matching value is collected but not
	 * descended into.
	 */
	public static <T> Set<T> collectInstancesInto(
			Class<T> clazz,
			Object obj,
			ThreadSafeSet<Object> visited,
			HashSet<T> results,
			int depth,
			int maxDepth) throws IllegalAccessException {

		// Depth is checked before reading fields, so maxDepth 0 still scans the root's own fields.
		if (depth > maxDepth) {
			return results;
		}

		Field[] fields = ReflectionUtils.getFilteredFields(obj, true, ReflectionUtils.isPositive(depth));
		if (fields.length < 1) {
			return results;
		}

		Package pkg = obj.getClass().getPackage();
		// The walk stops at objects from the SDK's own packages.
		if ((pkg != null) && (pkg.getName().startsWith("com.appharbr") || pkg.getName().startsWith("p.haeg.w"))) {
			return results;
		}

		for (Field field : fields) {
			Object value = ReflectionUtils.readField(obj, field);
			if (value == null) continue;

			try {

				if (visited.containsItem(value)) continue;
				if (AppUtils.isSimpleValue(value)) continue;

				// skip UI
				if (ReflectionUtils.isUiObject(value)) {
					continue;
				}


				if (clazz.isInstance(value)) {
					results.add((T) value);
					continue;
				}


				if (value instanceof Proxy) {
					InvocationHandler newObj = Proxy.getInvocationHandler(value);
					collectInstancesInto(
							clazz,
							newObj,
							visited,
							results,
							depth + 1,
							maxDepth
					);
					continue;
				}


				// Only direct children that match are collected; children are not searched
				// further. There is no continue, so the group still goes through the checks below
				// and is descended into as a plain object.
				if (value instanceof ViewGroup) {
					ViewGroup vg = (ViewGroup) value;
					if (vg.getChildCount() > 0) {
						for (int i = 0; i < vg.getChildCount(); i++) {
							View child = vg.getChildAt(i);
							if (clazz.isInstance(child)) {
								results.add((T) child);
							}
						}
					}
				}

				// collections
				if (value instanceof Collection) {
					// Containers of up to 30 entries are expanded. Larger ones, for example a
					// 31-element list, are recorded in visited and skipped whole.
					if (((Collection<?>) value).size() <= 30) {
						for (Object item : (Collection<?>) value) {
							if (clazz.isInstance(item)) {
								results.add((T) item);
							} else if (item != null) {
								visited.addItem(item);
								collectInstancesInto(
										clazz,
										item,
										visited,
										results,
										depth + 1,
										maxDepth
								);
							}
						}
						continue;
					} else {
						visited.addItem(value);
						continue;
					}
				}

				// maps
				if (value instanceof Map) {
					if (((Map<?, ?>) value).size() <= 30) {
						for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
							// The key is recursed into without a null check, unlike the value
							// below.
							if (clazz.isInstance(entry.getKey())) {
								results.add((T) entry.getKey());
							} else {
								collectInstancesInto(
										clazz,
										entry.getKey(),
										visited,
										results,
										depth + 1,
										maxDepth
								);
							}
							Object val = entry.getValue();
							if (clazz.isInstance(val)) {
								results.add((T) val);
							} else if (val != null) {
								visited.addItem(val);
								collectInstancesInto(
										clazz,
										val,
										visited,
										results,
										depth + 1,
										maxDepth
								);
							}
						}
						continue;
					} else {
						visited.addItem(value);
						continue;
					}
				}

				// arrays
				if (value instanceof Object[]) {
					if (((Object[]) value).length > 30) {
						visited.addItem(value);
						continue;
					} else {
						for (Object item : (Object[]) value) {
							if (clazz.isInstance(item)) {
								results.add((T) item);
							} else if (item != null) {
								visited.addItem(item);
								collectInstancesInto(
										clazz,
										item,
										visited,
										results,
										depth + 1,
										maxDepth
								);
							}
						}
						continue;
					}
				}

				// weakreference
				if (value instanceof WeakReference) {
					// A non-matching referent falls through, so the WeakReference object itself is
					// descended into.
					if (clazz.isInstance(((WeakReference<?>) value).get())) {
						results.add((T) ((WeakReference<?>) value).get());
						continue;
					}
				}

				// plain object → record class, then dive
				visited.addItem(value.getClass());
				collectInstancesInto(
						clazz,
						value,
						visited,
						results,
						depth + 1,
						maxDepth
				);

			} catch (Exception e) {
				// Failures are logged per field and the loop continues, so one unreadable field
				// does not end the walk; OutOfMemoryError is treated the same.
				SdkLogger.logException(e);
			} catch (OutOfMemoryError e) {
				SdkLogger.logThrowable(e);
			}
		}

		return results;
	}

	/**
	 * Finds the first occurrence of the given class type in the object's fields
	 * using depth‐first search limited to `maxDepth`, and returns detailed path info.
	 *
	 * @param clazz         the target Class to find
	 * @param instance      the root object to inspect
	 * @param exclusions    a skip set of already‐seen classes
	 * @param exceptions    a set that overrides exclusions
	 * @param cacheItems    the stack of field steps taken, used to cache the path
	 * @param currentPath   the current dot‐delimited path (e.g. "a.b.c")
	 * @param maxDepth      how deep to recurse
	 * @param currentDepth  how deep we already are
	 * @param isDeep        if true, ignore the skip set for this object's fields
	 * @param <T>           the type of value to return
	 * @return a {@link ReflectionResult} containing the found value, its path, parent, and depth—or {@code null} if none found
	 */
	public static <T> ReflectionResult<T> findPath(
			Class<T> clazz,
			Object instance,
			BoundedClassSet<Class<?>> exclusions,
			HashSet<Class<?>> exceptions,
			SafeStack<PathEntry> cacheItems,
			String currentPath,
			int maxDepth,
			int currentDepth,
			boolean isDeep
	) {
		// instance must be non-null; every caller checks before calling.
		Class<?> instClass = instance.getClass();

		// Enforce maximum recursion depth
		if (currentDepth > maxDepth) {
			// The class leaves the skip set again, so an object reached here too deep can still be
			// searched through a shorter path later in the same walk.
			exclusions.remove(instClass);
			// Every recursive call is preceded by one push from its caller, and every null return
			// pops once. A failed branch therefore leaves cacheItems as it was, and a success
			// leaves exactly the steps from root to match.
			cacheItems.pop();
			return null;
		}

		// Skip the SDK's own packages
		Package instPackage = instance.getClass().getPackage();
		// Objects from the SDK's own packages are not searched, and their step is popped.
		if (instPackage != null && (instPackage.getName().startsWith("com.appharbr") || instPackage.getName().startsWith("p.haeg.w"))) {
			cacheItems.pop();
			return null;
		}

		// Retrieve the object's fields
		Field[] rawFields = ReflectionUtils.getFilteredFields(
				instance,
				true,
				ReflectionUtils.isPositive(currentDepth)
		);
		int fieldCount = rawFields.length;
		if (fieldCount < 1) {
			cacheItems.pop();
			return null;
		}

		// Scan all fields for a match of type T
		for (int idx = 0; idx < fieldCount; idx++) {
			Field field = rawFields[idx];

			// 1) Extract the raw field value via reflection
			Object fieldValue = ReflectionUtils.readField(instance, field);
			if (fieldValue == null) {
				continue;
			}

			// 2) If the value is an enum, skip it
			if (fieldValue.getClass().isEnum()) continue;

			// 3) Skip simple values
			if (AppUtils.isSimpleValue(fieldValue)) {
				continue;
			}

			try {
				// 5) If we've seen this class before and it's not an exception, skip it
				if (!isDeep && exclusions.contains(fieldValue.getClass()) && !exceptions.contains(fieldValue.getClass())) {
					continue;
				}

				// 5) If the value itself is a UI object, skip it
				if (ReflectionUtils.isUiObject(fieldValue)) {
					continue;
				}

				// 6) If the value is an instance of clazz, return it immediately
				if (clazz.isInstance(fieldValue)) {
					// A direct field match records a REGULAR step, and the parent in the result is
					// the object holding the field.
					cacheItems.push(new PathEntry(field, CachedFieldType.REGULAR));
					// Paths start from "" and each step adds ".name", so a match two levels down
					// reads like ".adView.listener".
					currentPath += "." + field.getName();
					return new ReflectionResult<>((T) fieldValue, currentPath, instance, currentDepth);
				}

				// 4) If it's a proxy, inspect its InvocationHandler
				if (fieldValue instanceof Proxy) {
					InvocationHandler proxySource = Proxy.getInvocationHandler(fieldValue);
					cacheItems.push(new PathEntry(field, CachedFieldType.PROXY));
					ReflectionResult<T> proxyRes =
							findPath(
									clazz,
									proxySource,
									exclusions,
									exceptions,
									cacheItems,
									currentPath + "." + field.getName(),
									maxDepth,
									currentDepth + 1,
									false
							);
					if (proxyRes != null) {
						return proxyRes;
					}
					continue;
				}

				// 7) If the value is a ViewGroup, traverse its children
				if (fieldValue instanceof ViewGroup) {
					ViewGroup vg = (ViewGroup) fieldValue;
					int childCount = vg.getChildCount();
					if (childCount > 0) {
						for (int c = 0; c < childCount; c++) {
							View child = vg.getChildAt(c);
							if (child != null) {
								// One CHILD_VIEW step is pushed per child. A failed child search
								// pops it again, so only the matching child's step remains.
								cacheItems.push(new PathEntry(field, CachedFieldType.CHILD_VIEW));
								if (clazz.isInstance(child)) {
									currentPath += "." + field.getName();
									return new ReflectionResult<>((T) child, currentPath, vg, currentDepth);
								}
								ReflectionResult<T> childRes =
										findPath(
												clazz,
												child,
												exclusions,
												exceptions,
												cacheItems,
												currentPath + "." + field.getName(),
												maxDepth,
												currentDepth + 1,
												false
										);
								if (childRes != null) {
									return childRes;
								}
							}
						}
					}
				}

				// 8) If the value is a Collection, inspect each element
				if (fieldValue instanceof Collection) {
					Collection<?> col = (Collection<?>) fieldValue;
					if (col.isEmpty()) {
						continue;
					}
					for (Object element : col) {
						// A matching element is returned with the collection as its parent.
						if (clazz.isInstance(element)) {
							cacheItems.push(new PathEntry(field, CachedFieldType.COLLECTION));
							currentPath += "." + field.getName();
							return new ReflectionResult<>((T) element, currentPath, fieldValue, currentDepth);
						} else if (element != null) {
							if (AppUtils.isSimpleValue(element)) {
								continue;
							}

							exclusions.put(element.getClass());
							cacheItems.push(new PathEntry(field, CachedFieldType.COLLECTION));
							ReflectionResult<T> elemRes =
									findPath(
											clazz,
											element,
											exclusions,
											exceptions,
											cacheItems,
											currentPath + "." + field.getName(),
											maxDepth,
											currentDepth + 1,
											false
									);
							if (elemRes != null) {
								return elemRes;
							}
						}
					}
					continue;
				}

				// 9) If the value is a Map, inspect both keys and values
				if (fieldValue instanceof Map) {
					Map<?, ?> map = (Map<?, ?>) fieldValue;
					for (Map.Entry<?, ?> entry : map.entrySet()) {
						// 9a) Check the key first
						Object key = entry.getKey();
						// For each entry the key subtree is searched first. The value is examined
						// only when the key is non-null and its subtree held no match.
						if (clazz.isInstance(key)) {
							cacheItems.push(new PathEntry(field, CachedFieldType.MAP_KEY));
							currentPath += "." + field.getName();
							return new ReflectionResult<>((T) key, currentPath, fieldValue, currentDepth);
						} else if (key != null) {
							// A simple key skips the whole entry, including its value.
							if (AppUtils.isSimpleValue(key)) {
								continue;
							}

							exclusions.put(entry.getKey().getClass());
							cacheItems.push(new PathEntry(field, CachedFieldType.MAP_KEY));
							ReflectionResult<T> keyRes =
									findPath(
											clazz,
											key,
											exclusions,
											exceptions,
											cacheItems,
											currentPath + "." + field.getName(),
											maxDepth,
											currentDepth + 1,
											false
									);
							if (keyRes != null) {
								return keyRes;
							}
							// 9b) Then check the value
							Object valueObj = entry.getValue();
							if (valueObj != null) {

								if (AppUtils.isSimpleValue(valueObj)) {
									continue;
								}

								if (clazz.isInstance(valueObj)) {
									cacheItems.push(new PathEntry(field, CachedFieldType.MAP_VALUE));
									currentPath += "." + field.getName();
									return new ReflectionResult<>((T) valueObj, currentPath, fieldValue, currentDepth);
								} else {
									exclusions.put(entry.getValue().getClass());
									cacheItems.push(new PathEntry(field, CachedFieldType.MAP_VALUE));
									ReflectionResult<T> valRes =
											findPath(
													clazz,
													valueObj,
													exclusions,
													exceptions,
													cacheItems,
													currentPath + "." + field.getName(),
													maxDepth,
													currentDepth + 1,
													false
											);
									if (valRes != null) {
										return valRes;
									}
								}
							}
						}
					}
					continue;
				}

				// 10) If the value is an Object[] array, inspect each element
				if (fieldValue instanceof Object[]) {
					Object[] arr = (Object[]) fieldValue;
					int len = arr.length;
					if (len < 1) {
						continue;
					}

					for (int e = 0; e < len; e++) {
						Object element = arr[e];
						// isInstance is false for null, so a null element reaches the null check
						// below.
						if (clazz.isInstance(element)) {
							cacheItems.push(new PathEntry(field, CachedFieldType.OBJECT_ARRAY));
							currentPath += "." + field.getName();
							return new ReflectionResult<>((T) element, currentPath, fieldValue, currentDepth);
						}
						if (element == null) {
							continue;
						}
						if (element.getClass().isEnum()) {
							continue;
						}

						// Enum elements were already skipped above; each other element's class is
						// marked before descending.
						exclusions.put(element.getClass());
						cacheItems.push(new PathEntry(field, CachedFieldType.OBJECT_ARRAY));
						ReflectionResult<T> arrayRes =
								findPath(
										clazz,
										element,
										exclusions,
										exceptions,
										cacheItems,
										currentPath + "." + field.getName(),
										maxDepth,
										currentDepth + 1,
										false
								);
						if (arrayRes != null) {
							return arrayRes;
						}
					}
					continue;
				}

				// 11) If the value is a WeakReference, inspect its referent
				if (fieldValue instanceof WeakReference) {
					// Only the referent itself is tested. If it doesn't match, control falls
					// through to the plain-object step, which descends into the reference object
					// and not the referent.
					Object referent = ((WeakReference<?>) fieldValue).get();
					if (clazz.isInstance(referent)) {
						cacheItems.push(new PathEntry(field, CachedFieldType.WEAKREFERENCE));
						currentPath += "." + field.getName();
						return new ReflectionResult<>((T) referent, currentPath, fieldValue, currentDepth);
					}
				}

				// 12) If the value is an AtomicReference, inspect its referent
				if (fieldValue instanceof AtomicReference) {
					Object inner = ((AtomicReference<?>) fieldValue).get();
					if (clazz.isInstance(inner)) {
						cacheItems.push(new PathEntry(field, CachedFieldType.ATOMICREFERENCE));
						currentPath += "." + field.getName();
						return new ReflectionResult<>((T) inner, currentPath, fieldValue, currentDepth);
					}
				}

				// 13) Otherwise (plain POJO), recurse deeper into fieldValue
				exclusions.put(fieldValue.getClass());
				cacheItems.push(new PathEntry(field, CachedFieldType.REGULAR));
				ReflectionResult<T> nestedRes =
						findPath(
								clazz,
								fieldValue,
								exclusions,
								exceptions,
								cacheItems,
								currentPath + "." + field.getName(),
								maxDepth,
								currentDepth + 1,
								false
						);
				if (nestedRes != null) {
					return nestedRes;
				}

			} catch (Exception e) {
				SdkLogger.logException(e);
			} catch (OutOfMemoryError e) {
				SdkLogger.logThrowable(e);
			}
		}

		// No match found in this subtree
		cacheItems.pop();
		return null;
	}

	/**
	 * Finds the first object that declares a field with the given name
	 * using depth‐first search limited to `maxDepth`, and returns detailed path info.
	 *
	 * @param fieldName     the name of the field to locate
	 * @param instance      the root object to inspect
	 * @param exclusions    a skip set of already‐seen classes
	 * @param exceptions    a set that overrides exclusions
	 * @param currentPath   the current dot‐delimited path (e.g. "a.b.c")
	 * @param maxDepth      how deep to recurse
	 * @param currentDepth  how deep we already are
	 * @param isDeep        if true, ignore the skip set for this object's fields
	 * @return a {@link ReflectionResult} containing the object declaring the field, its path, and depth—or {@code null} if none found
	 */
	public static ReflectionResult<Object> findPathByName(
			String fieldName,
			Object instance,
			BoundedClassSet<Class<?>> exclusions,
			HashSet<Class<?>> exceptions,
			String currentPath,
			int maxDepth,
			int currentDepth,
			boolean isDeep
	) {
		// instance must be non-null; callers check before calling.
		Class<?> instClass = instance.getClass();

		// Enforce maximum recursion depth
		if (currentDepth > maxDepth) {
			exclusions.remove(instClass);
			return null;
		}

		// Skip the SDK's own packages
		Package instPackage = instance.getClass().getPackage();
		if (instPackage != null && (instPackage.getName().startsWith("com.appharbr") || instPackage.getName().startsWith("p.haeg.w"))) {
			return null;
		}

		// Retrieve the object's fields
		Field[] rawFields = ReflectionUtils.getFilteredFields(
				instance,
				false,
				ReflectionUtils.isPositive(currentDepth)
		);
		int fieldCount = rawFields.length;
		if (fieldCount < 1) {
			return null;
		}

		// Scan all fields for a match
		for (int idx = 0; idx < fieldCount; idx++) {
			Field field = rawFields[idx];

			// 1) Extract the raw field value via reflection
			Object fieldValue = ReflectionUtils.readField(instance, field);
			if (fieldValue == null) {
				continue;
			}

			try {
				// 2) If the field's name matches, return the object that declares it
				if (fieldName.equals(field.getName())) {
					currentPath += "." + field.getName();
					return new ReflectionResult<>(instance, currentPath, instance, currentDepth);
				}

				// 3) skip exclusions
				if (!isDeep && exclusions.contains(fieldValue.getClass()) && !exceptions.contains(fieldValue.getClass())) {
					continue;
				}
				if (ReflectionUtils.isUiObject(fieldValue)) {
					continue;
				}

				// 4) If it's a proxy, inspect its InvocationHandler
				if (fieldValue instanceof Proxy) {
					InvocationHandler proxySource = Proxy.getInvocationHandler(fieldValue);
					ReflectionResult<Object> proxyRes =
							findPathByName(
									fieldName,
									proxySource,
									exclusions,
									exceptions,
									currentPath + "." + field.getName(),
									maxDepth,
									currentDepth + 1,
									false
							);
					if (proxyRes != null) {
						return proxyRes;
					}
					continue;
				}


				// 8) If the value is a Collection, inspect each element
				if (fieldValue instanceof Collection) {
					Collection<?> col = (Collection<?>) fieldValue;
					if (col.isEmpty()) {
						continue;
					}
					for (Object element : col) {
						if (element != null) {
							exclusions.put(element.getClass());
							ReflectionResult<Object> elemRes =
									findPathByName(
											fieldName,
											element,
											exclusions,
											exceptions,
											currentPath + "." + field.getName(),
											maxDepth,
											currentDepth + 1,
											false
									);
							if (elemRes != null) {
								return elemRes;
							}
						}
					}
					continue;
				}

				// 9) If the value is a Map, inspect both keys and values
				if (fieldValue instanceof Map) {
					Map<?, ?> map = (Map<?, ?>) fieldValue;
					for (Map.Entry<?, ?> entry : map.entrySet()) {
						// 9a) Check the key first
						Object key = entry.getKey();
						// As in findPath, the value is visited only after a non-null key's subtree
						// held no match.
						if (key != null) {
							exclusions.put(entry.getKey().getClass());
							ReflectionResult<Object> keyRes =
									findPathByName(
											fieldName,
											key,
											exclusions,
											exceptions,
											currentPath + "." + field.getName(),
											maxDepth,
											currentDepth + 1,
											false
									);
							if (keyRes != null) {
								return keyRes;
							}
							// 9b) Then check the value
							Object valueObj = entry.getValue();
							if (valueObj != null) {
								exclusions.put(entry.getValue().getClass());
								ReflectionResult<Object> valRes =
										findPathByName(
												fieldName,
												valueObj,
												exclusions,
												exceptions,
												currentPath + "." + field.getName(),
												maxDepth,
												currentDepth + 1,
												false
										);
								if (valRes != null) {
									return valRes;
								}
							}
						}
					}
					continue;
				}

				// 10) If the value is an Object[] array, inspect each element
				if (fieldValue instanceof Object[]) {
					Object[] arr = (Object[]) fieldValue;
					int len = arr.length;
					if (len < 1) {
						continue;
					}

					for (int e = 0; e < len; e++) {
						Object element = arr[e];
						if (element != null) {
							exclusions.put(element.getClass());
							ReflectionResult<Object> arrayRes =
									findPathByName(
											fieldName,
											element,
											exclusions,
											exceptions,
											currentPath + "." + field.getName(),
											maxDepth,
											currentDepth + 1,
											false
									);
							if (arrayRes != null) {
								return arrayRes;
							}
						}

					}
					continue;
				}


				// 13) Otherwise (plain POJO), recurse deeper into fieldValue
				exclusions.put(fieldValue.getClass());
				ReflectionResult<Object> nestedRes =
						findPathByName(
								fieldName,
								fieldValue,
								exclusions,
								exceptions,
								currentPath + "." + field.getName(),
								maxDepth,
								currentDepth + 1,
								false
						);
				if (nestedRes != null) {
					return nestedRes;
				}

			} catch (Exception e) {
				SdkLogger.logException(e);
			} catch (OutOfMemoryError e) {
				SdkLogger.logThrowable(e);
			}
		}

		// No match found in this subtree
		return null;
	}


	public static void clear() {
	}

	/**
	 * Runs findFirst on the TaskExecutor and delivers its result to the callback.
	 */
	public static <T> void findAsync(Class<T> clazz, Object instance, Integer maxDepth, AsyncValueCallback<T> callback) {
		SafeCallable<T> task = new SafeCallable<>(() ->
				findFirst(clazz, instance, maxDepth)
		);
		TaskExecutor.getInstance()
				.executeWithCallback(task, callback);
	}

	/**
	 * Same as findAsync, but goes through findCached, so a match may be cached for the type.
	 */
	public static <T> void findCachedAsync(AdObjectType adObjectType, Class<T> clazz, Object instance, Integer maxDepth, AsyncValueCallback<T> callback) {
		SafeCallable<T> task = new SafeCallable<>(() ->
				findCached(adObjectType, clazz, instance, maxDepth)
		);
		TaskExecutor.getInstance()
				.executeWithCallback(task, callback);
	}

	/**
	 * Collects every view of the type under the root on the TaskExecutor and hands each one to the
	 * callback; nothing is delivered when none is found.
	 */
	public static <T> void findWebViews(Class<T> clazz, Object rootView, Integer maxDepth, AsyncValueCallback<T> callback) {
		SafeCallable<Set<T>> task = new SafeCallable<>(() ->
				collectInstances(clazz, rootView, maxDepth)
		);
		TaskExecutor.getInstance()
				.executeWithCallback(task, views -> {
					if (views == null) return;
					for (T view : views) callback.onValue(view);
				});
	}

	/**
	 * Cached search that never lifts the skip set.
	 */
	public static <T> T findCachedDefault(AdObjectType adObjectType, Class<T> clazz, Object object, Integer depth) {
		return findCachedDeep(adObjectType, clazz, object, depth, false);
	}

}

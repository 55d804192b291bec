/*
 * Finds strings that contain a keyword anywhere inside an arbitrary object by reading its fields
 * through reflection, and stores where a match was found so that later lookups for the same ad key
 * can go straight there. Every public search lowers the keyword with Locale.US, builds a fresh
 * visited set bounded at 2000 and an empty path stack, and hands them to searchRecursive, which
 * fills one shared result set and returns it. The cached variants first ask the static cache for a
 * stored path under the key. If FieldPathSearcher resolves that path to a persistent entry, the
 * walk is skipped; after a walk, the chain of the found result is stored under the key. The
 * visited set is cleared in a finally block after each search.
 */
package p.haeg.mediation;

import android.text.TextUtils;

import com.appharbr.sdk.utils.CachedFieldType;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

/**
 * All members are static, so every caller shares the one cache below, and a path stored under a
 * key by one search decides how later searches with that key start.
 */
public class ObjectSearcher {

	/**
	 * Static, so it is built once when the class is initialised, sized from the SDK settings'
	 * cache limit. It maps an AdObjectType key to the field chain of an earlier match.
	 */
	public static final AdCache cache = new AdCache(SdkSettings.settings.getCacheLimit(), AdObjectType.defaultType());
	// ========== PUBLIC API ==========

	public static String readStaticString(Class<?> clazz, String fieldName) {
		// getField finds only public fields, inherited ones included, and the null receiver in get
		// only works for a static field. Any failure, such as a missing field or a value that is
		// not a String (ClassCastException), is logged and gives null.
		try {
			Field field = clazz.getField(fieldName);
			field.setAccessible(true);
			return (String) field.get(null);
		} catch (Exception e) {
			SdkLogger.logException(e);
			return null;
		}
	}

	/**
	 * Uncached search that can return up to the result cap of matches. A null root or an empty
	 * keyword gives an empty set without walking anything.
	 */
	public static Set<ReflectionResult<String>> findStrings(Object root, String keyword, Integer maxDepthOverride) {
		if (root == null || TextUtils.isEmpty(keyword)) {
			return new HashSet<>();
		}
		// Unlike findOneCached, the root is not put into visited first, so a cycle leading back to
		// the root can enter it once more.
		BoundedClassSet<Object> visited = new BoundedClassSet<>(2000);
		try {
			// The minimum match length is the keyword length, the depth limit defaults to 50, 5 is
			// passed as startdepth, the walk starts at depth 0, and at most about 1000 results are
			// gathered.
			return searchRecursive(
					root,
					keyword.toLowerCase(Locale.US),
					false,
					visited,
					new SafeStack<>(),
					new HashSet<ReflectionResult<String>>(),
					"",
					keyword.length(),
					(maxDepthOverride != null) ? maxDepthOverride : 50,
					5,
					0,
					1000
			);
		} catch (IllegalAccessException e) {
			return new HashSet<>();
		} finally {
			// Runs on both the normal and the exceptional path, so the bounded set's contents
			// never outlive one search.
			visited.clear();
		}
	}

	/**
	 * Like findStrings, but it can short-cut through the cache and also lets the caller set the
	 * minimum match length.
	 */
	public static Set<ReflectionResult<String>> findStringsCached(AdObjectType adKey, Object source, String keyword, Integer minLength, Integer maxDepth) {
		if (source == null || TextUtils.isEmpty(keyword)) {
			return new HashSet<>();
		}
		// A stored path is tried first. The full walk below runs only when there is no path for
		// the key or the resolved entry is not persistent.
		if (cache.isCached(adKey)) {
			CacheEntry entry = FieldPathSearcher.find(
					adKey,
					String.class,
					source,
					cache,
					keyword,
					false
			);
			if (entry.isPersistent()) {
				HashSet<ReflectionResult<String>> result = new HashSet<>();
				// The resolved value is wrapped as a single result with an empty path string, and
				// its last argument is the length of the cached chain for the key.
				ReflectionResult<String> searchResult = new ReflectionResult<>(
						(String) entry.getSource(),
						"",
						entry.getData(),
						cache.getCachedAd(adKey).size()
				);
				result.add(searchResult);
				return result;
			}
		}
		BoundedClassSet<Object> visited = new BoundedClassSet<>(2000);
		try {
			Set<ReflectionResult<String>> results = searchRecursive(
					source,
					keyword.toLowerCase(Locale.US),
					false,
					visited,
					new SafeStack<>(),
					new HashSet<ReflectionResult<String>>(),
					"",
					(minLength != null) ? minLength : keyword.length(),
					(maxDepth != null) ? maxDepth : 50,
					5,
					0,
					1000
			);
			if (!results.isEmpty()) {
				// A chain is cached only when the walk yields exactly one match; two or more
				// results are returned but nothing is stored, so an ambiguous key keeps being
				// searched in full.
				if (results.size() == 1) {
					ReflectionResult<String> stringSearch = results.iterator().next();
					cache.cacheAd(adKey, stringSearch.getChain());
				}
				return results;
			}
		} catch (IllegalAccessException e) {
			return new HashSet<>();
		} finally {
			visited.clear();
		}
		// Reached when the walk finishes without any match.
		return new HashSet<>();
	}

	/**
	 * Returns null for an empty keyword before delegating; the keyword length becomes the minimum
	 * match length and strict-class matching is off.
	 */
	public static ReflectionResult<String> findFirstCached(AdObjectType adKey, Object source, String keyword, Integer maxDepth) {
		if (TextUtils.isEmpty(keyword)) {
			return null;
		}
		return findOneCached(adKey, source, keyword, false, keyword.length(), maxDepth);
	}

	/**
	 * Single-result search. With isStrictClass set, objects whose toString contains the lowered
	 * keyword also count as matches.
	 */
	public static ReflectionResult<String> findOneCached(AdObjectType adKey, Object source, String keyword, boolean isStrictClass, Integer minLength, Integer maxDepth) {
		if (source == null || TextUtils.isEmpty(keyword)) {
			return null;
		}
		if (cache.isCached(adKey)) {
			CacheEntry entry = FieldPathSearcher.find(
					adKey,
					String.class,
					source,
					cache,
					keyword,
					false
			);
			if (entry.isPersistent()) {
				return new ReflectionResult<>(
						(String) entry.getSource(),
						"",
						entry.getData(),
						cache.getCachedAd(adKey).size()
				);
			}
		}
		BoundedClassSet<Object> visited = new BoundedClassSet<>(2000);
		// Marking the source as visited up front keeps a reference cycle from walking back into
		// it.
		visited.put(source);
		try {
			// The result cap is 1 here. The first match makes result.size() reach 1, the >= 1
			// check after the add returns at once, and each enclosing level sees the same set size
			// and returns too.
			Set<ReflectionResult<String>> res = searchRecursive(
					source,
					keyword.toLowerCase(Locale.US),
					isStrictClass,
					visited,
					new SafeStack<>(),
					new HashSet<ReflectionResult<String>>(),
					"",
					minLength != null ? minLength : keyword.length(),
					(maxDepth != null) ? maxDepth : 50,
					5,
					0,
					1
			);
			if (res.isEmpty()) {
				return null;
			} else {
				ReflectionResult<String> result = res.iterator().next();
				// Unlike findStringsCached, the first result is always cached, because with a cap
				// of 1 there can be only one.
				cache.cacheAd(adKey, result.getChain());
				return result;
			}
		} catch (IllegalAccessException e) {
			return null;
		} finally {
			visited.clear();
		}
	}

	/**
	 * Calling this static method forces class initialisation, which creates the cache above before
	 * any search needs it.
	 */
	public static void init() {}

	public static void findAsync(AdObjectType adKey, Object source, String keyword, Integer minLength, Integer maxDepth, AsyncValueCallback<ReflectionResult<String>> searchCallback) {
		// Runs findOneCached on the TaskExecutor with strict-class matching off and passes its
		// result, null included, to the callback. A null minLength becomes the keyword length
		// inside findOneCached.
		TaskExecutor.getInstance().executeWithCallback(new SafeCallable(() -> findOneCached(adKey, source, keyword, false, minLength, maxDepth)), searchCallback);
	}

	public static ReflectionResult<String> findUncacheable(Object source, String keyword, Integer maxDepth) {
		if (source == null || TextUtils.isEmpty(keyword)) {
			return null;
		}
		// The same search as findOneCached, but under AdObjectType.UNCACHEABLE instead of a caller's key.
		return findOneCached(AdObjectType.UNCACHEABLE, source, keyword, false, keyword.length(), maxDepth);
	}

	// ========== RECURSIVE SEARCH ==========

	// Walks the object graph field by field and collects strings that contain the keyword.
	public static Set<ReflectionResult<String>> searchRecursive(
			Object root,
			String keywordLower,
			boolean isStrictClass,
			BoundedClassSet<Object> visited,
			SafeStack<PathEntry> currentPath,
			HashSet<ReflectionResult<String>> result,
			String parentPath,
			int minLength,
			int maxDepth,
			int startdepth,
			int currentDepth,
			int maxResultsSize
	) throws IllegalAccessException {
		// Depth is counted from 0 at the root, so with the default limit of 50 a call at depth 51
		// stops here. The root is removed from visited so it can still be reached later by a
		// shorter path.
		if (currentDepth > maxDepth) {
			visited.remove(root);
			currentPath.pop();
			return result;
		}

		// Each exit pops the path entry that the caller pushed before recursing. This check uses a
		// strict >, while the checks after each add use >=, which is what normally ends the walk.
		if (result.size() > maxResultsSize) {
			currentPath.pop();
			return result;
		}

		// A null root arrives here, for example, from a cleared WeakReference or an
		// AtomicReference holding null.
		if (root == null) {
			currentPath.pop();
			return result;
		}


		// Skip the SDK's own classes
		if (root.getClass().getPackage() != null &&
				(root.getClass().getPackage().getName().startsWith("com.appharbr") ||
						root.getClass().getPackage().getName().startsWith("p.haeg.w"))) {
			currentPath.pop();
			return result;
		}
		// The field list comes from ReflectionUtils, with the third argument depending on whether
		// this is a nested call (depth above 0) or the root call.
		Field[] declaredFields = ReflectionUtils.collectFields(root, false, ReflectionUtils.isPositive(currentDepth), startdepth);
		if (declaredFields.length < 1) {
			currentPath.pop();
			return result;
		}
		// Each field is handled on its own, and a failure on one field is logged by the outer
		// catch and the loop moves on to the next.
		for (Field field : declaredFields) {
			Object fieldValue = ReflectionUtils.readField(root, field);
			if (fieldValue == null) {
				continue;
			}
			try {
				// A value is only examined when it passes the AppUtils type check, is not a UI
				// object, and is not already in visited.
				if (!AppUtils.isDifferentSimpleType(fieldValue.getClass(), String.class) &&
						!ReflectionUtils.isUiObject(fieldValue) &&
						!visited.contains(fieldValue)) {

					// For a dynamic proxy, the walk goes into its invocation handler, since the
					// proxy itself has no useful fields.
					if (fieldValue instanceof Proxy) {
						try {
							InvocationHandler handler = Proxy.getInvocationHandler(fieldValue);
							currentPath.push(new PathEntry(field, CachedFieldType.PROXY));
							Set<ReflectionResult<String>> found = searchRecursive(
									handler,
									keywordLower,
									isStrictClass,
									visited,
									currentPath,
									result,
									parentPath + "." + field.getName(),
									minLength,
									maxDepth,
									startdepth,
									currentDepth + 1,
									maxResultsSize
							);
							// Every call returns the same result set it was given, so its size
							// tells this level whether the cap was reached deeper down.
							if (found.size() >= maxResultsSize) {
								return found;
							}
						} catch (OutOfMemoryError error) {
							SdkLogger.logThrowable(error);
						} catch (Exception e) {
							SdkLogger.logException(e);
						}
					} else if (fieldValue instanceof Collection) {
						// An empty collection is skipped before an iterator is created.
						if (((Collection<?>) fieldValue).isEmpty()) {
							continue;
						}
						try {
							for (Object item : (Collection<?>) fieldValue) {
								if (item instanceof String) {
									String strVal = (String) item;
									// The match is case-insensitive and needs a minimum length.
									// With keyword "ad" and minLength 2, "LoadAd" lowers to
									// "loadad", which contains "ad", so it is recorded together
									// with the collection as its source.
									if (strVal.length() >= minLength && strVal.toLowerCase(Locale.US).contains(keywordLower)) {
										currentPath.push(new PathEntry(field, CachedFieldType.COLLECTION));
										String newPath = parentPath + "." + field.getName();
										ReflectionResult<String> searchResults = new ReflectionResult<>(strVal, newPath, currentPath, fieldValue, currentDepth);
										result.add(searchResults);
										if (result.size() >= maxResultsSize) {
											return result;
										}
									}
								} else if (item != null) {
									// The collection itself is marked as visited before any
									// element is entered, so an element that refers back to it
									// does not re-enter it.
									visited.put(fieldValue);
									currentPath.push(new PathEntry(field, CachedFieldType.COLLECTION));
									Set<ReflectionResult<String>> found = searchRecursive(
											item,
											keywordLower,
											isStrictClass,
											visited,
											currentPath,
											result,
											parentPath + "." + field.getName(),
											minLength,
											maxDepth,
											startdepth,
											currentDepth + 1,
											maxResultsSize
									);
									if (found.size() >= maxResultsSize) {
										return found;
									}
								}
							}
						} catch (OutOfMemoryError error) {
							// An error thrown during iteration, such as a
							// ConcurrentModificationException from a collection changed by another
							// thread, is logged, and the rest of that collection is skipped.
							SdkLogger.logThrowable(error);
						} catch (Exception e) {
							SdkLogger.logException(e);
						}
					} else if (fieldValue instanceof Map) {
						// An explicit iterator with a try block per entry lets any failure end the
						// map loop through break mapLoop, while earlier matches are kept.
						Iterator<? extends Map.Entry<?, ?>> iterator = ((Map<?, ?>) fieldValue).entrySet().iterator();
						mapLoop:
						while (true) {
							try {
								if (!iterator.hasNext()) {
									break;
								}
								Map.Entry<?, ?> entry = iterator.next();
								// String keys are matched directly, non-string keys are walked
								// into, and a null key skips its entry, value included.
								if (entry.getKey() instanceof String) {
									String key = (String) entry.getKey();
									if (key.length() >= minLength && key.toLowerCase(Locale.US).contains(keywordLower)) {
										currentPath.push(new PathEntry(field, CachedFieldType.MAP_KEY));
										String newPath = parentPath + "." + field.getName();
										ReflectionResult<String> searchResults = new ReflectionResult<>(key, newPath, currentPath, fieldValue, currentDepth);
										result.add(searchResults);
										if (result.size() >= maxResultsSize) {
											return result;
										}
									}
								} else if (entry.getKey() != null) {
									visited.put(fieldValue);
									currentPath.push(new PathEntry(field, CachedFieldType.MAP_KEY));
									Set<ReflectionResult<String>> found = searchRecursive(
											entry.getKey(),
											keywordLower,
											isStrictClass,
											visited,
											currentPath,
											result,
											parentPath + "." + field.getName(),
											minLength,
											maxDepth,
											startdepth,
											currentDepth + 1,
											maxResultsSize
									);
									if (found.size() >= maxResultsSize) {
										return found;
									}
								} else {
									continue;
								}
								// The value is examined even when its String key did not match.
								if (entry.getValue() != null) {
									if (entry.getValue() instanceof String) {
										String val = (String) entry.getValue();
										if (val.length() >= minLength && val.toLowerCase(Locale.US).contains(keywordLower)) {
											currentPath.push(new PathEntry(field, CachedFieldType.MAP_VALUE));
											String newPath = parentPath + "." + field.getName();
											ReflectionResult<String> valuePath = new ReflectionResult<>(val, newPath, currentPath, fieldValue, currentDepth);
											result.add(valuePath);
											if (result.size() >= maxResultsSize) {
												return result;
											}
										}
									} else {
										// A non-string value is first tested through its toString.
										// Only when that text does not match is the object itself
										// walked into.
										String valueStr = entry.getValue().toString();
										if (valueStr.length() >= minLength && valueStr.toLowerCase(Locale.US).contains(keywordLower)) {
											currentPath.push(new PathEntry(field, CachedFieldType.MAP_VALUE));
											String newPath = parentPath + "." + field.getName();
											ReflectionResult<String> valuePath = new ReflectionResult<>(valueStr, newPath, currentPath, fieldValue, currentDepth);
											result.add(valuePath);
											if (result.size() >= maxResultsSize) {
												return result;
											}
										} else {
											visited.put(fieldValue);
											currentPath.push(new PathEntry(field, CachedFieldType.MAP_VALUE));
											Set<ReflectionResult<String>> found = searchRecursive(
													entry.getValue(),
													keywordLower,
													isStrictClass,
													visited,
													currentPath,
													result,
													parentPath + "." + field.getName(),
													minLength,
													maxDepth,
													startdepth,
													currentDepth + 1,
													maxResultsSize
											);
											if (found.size() >= maxResultsSize) {
												return found;
											}
										}
									}
								}
							} catch (OutOfMemoryError error) {
								SdkLogger.logThrowable(error);
								break mapLoop;
							} catch (Exception e) {
								SdkLogger.logException(e);
								break mapLoop;
							}
						}
					} else if (fieldValue instanceof WeakReference) {

						try {
							// A matching string referent is recorded, but execution then continues
							// to the depth check and the recursive step below; a non-matching
							// string referent is skipped.
							if (((WeakReference<?>) fieldValue).get() instanceof String) {
								String val = (String) ((WeakReference<?>) fieldValue).get();
								if (val.length() >= minLength && val.toLowerCase(Locale.US).contains(keywordLower)) {
									currentPath.push(new PathEntry(field, CachedFieldType.WEAKREFERENCE));
									String newPath = parentPath + "." + field.getName();
									ReflectionResult<String> searchResults = new ReflectionResult<>(val, newPath, currentPath, root, currentDepth);
									result.add(searchResults);
									if (result.size() >= maxResultsSize) {
										return result;
									}
								} else {
									continue;
								}
							}
							// This limit is tighter than the guard at the top: with maxDepth 50, a
							// reference at depth 49 gives 50 >= 50 and is not followed.
							if (currentDepth + 1 >= maxDepth) {
								continue;
							}
							currentPath.push(new PathEntry(field, CachedFieldType.WEAKREFERENCE));
							Set<ReflectionResult<String>> found = searchRecursive(
									((WeakReference<?>) fieldValue).get(),
									keywordLower,
									isStrictClass,
									visited,
									currentPath,
									result,
									parentPath + "." + field.getName(),
									minLength,
									maxDepth,
									startdepth,
									currentDepth + 1,
									maxResultsSize
							);
							if (found.size() >= maxResultsSize) {
								return found;
							}
						} catch (OutOfMemoryError error) {
							SdkLogger.logThrowable(error);
						} catch (Exception e) {
							SdkLogger.logException(e);
						}
					} else if (fieldValue instanceof AtomicReference) {
						try {
							// Handled the same way as WeakReference: the string referent is
							// matched first, then the reference is followed only while depth + 1
							// stays under the limit.
							if (((AtomicReference<?>) fieldValue).get() instanceof String) {
								String val = (String) ((AtomicReference<?>) fieldValue).get();
								if (val.length() >= minLength && val.toLowerCase(Locale.US).contains(keywordLower)) {
									currentPath.push(new PathEntry(field, CachedFieldType.ATOMICREFERENCE));
									String newPath = parentPath + "." + field.getName();
									result.add(new ReflectionResult<>(val, newPath, currentPath, root, currentDepth));
									if (result.size() >= maxResultsSize) {
										return result;
									}
								} else {
									continue;
								}
							}
							if (currentDepth + 1 < maxDepth) {
								currentPath.push(new PathEntry(field, CachedFieldType.ATOMICREFERENCE));
								Object refObj = ((AtomicReference<?>) fieldValue).get();
								String newPath = parentPath + "." + field.getName();
								Set<ReflectionResult<String>> found = searchRecursive(
										refObj,
										keywordLower,
										isStrictClass,
										visited,
										currentPath,
										result,
										newPath,
										minLength,
										maxDepth,
										startdepth,
										currentDepth + 1,
										maxResultsSize
								);
								if (found.size() >= maxResultsSize) {
									return found;
								}
							}
						} catch (OutOfMemoryError error) {
							SdkLogger.logThrowable(error);
						} catch (Exception e) {
							SdkLogger.logException(e);
						}
					} else if (fieldValue instanceof String) {
						try {
							String strVal = (String) fieldValue;
							// For a plain string field, the owning object (root) is recorded as
							// the source, whereas collection, map and array matches record the
							// container.
							if (strVal.length() >= minLength && strVal.toLowerCase(Locale.US).contains(keywordLower)) {
								currentPath.push(new PathEntry(field, CachedFieldType.REGULAR));
								String newPath = parentPath + "." + field.getName();
								result.add(new ReflectionResult<>(strVal, newPath, currentPath, root, currentDepth));
								if (result.size() >= maxResultsSize) {
									return result;
								}
							}
						} catch (OutOfMemoryError error) {
							SdkLogger.logThrowable(error);
						} catch (Exception e) {
							SdkLogger.logException(e);
						}


					} else if (fieldValue instanceof Object[]) {

						// Empty arrays are skipped. Elements are then handled like collection
						// elements, with the array marked as visited before recursion.
						if (((Object[]) fieldValue).length < 1) continue;
						try {
							Object[] arr = (Object[]) fieldValue;
							for (Object item : arr) {
								if (item instanceof String) {
									String strVal = (String) item;
									if (strVal.length() >= minLength && strVal.toLowerCase(Locale.US).contains(keywordLower)) {
										currentPath.push(new PathEntry(field, CachedFieldType.OBJECT_ARRAY));
										String newPath = parentPath + "." + field.getName();
										ReflectionResult<String> searchResults = new ReflectionResult<>(strVal, newPath, currentPath, fieldValue, currentDepth);
										result.add(searchResults);
										if (result.size() >= maxResultsSize) {
											return result;
										}
									}
								} else if (item != null) {
									visited.put(fieldValue);
									currentPath.push(new PathEntry(field, CachedFieldType.OBJECT_ARRAY));
									String newPath = parentPath + "." + field.getName();
									Set<ReflectionResult<String>> found = searchRecursive(
											item,
											keywordLower,
											isStrictClass,
											visited,
											currentPath,
											result,
											newPath,
											minLength,
											maxDepth,
											startdepth,
											currentDepth + 1,
											maxResultsSize
									);
									if (found.size() >= maxResultsSize) {
										return found;
									}
								}
							}
						} catch (OutOfMemoryError error) {
							SdkLogger.logThrowable(error);
						} catch (Exception e) {
							SdkLogger.logException(e);
						}
					} else if (fieldValue instanceof JSONObject) {
						try {
							// The strings gathered from the JSON object are only matched; nothing
							// inside the JSON is walked into.
							java.util.List<String> jsonStrings = AdJsonUtils.collectStrings((JSONObject) fieldValue);
							for (String strVal : jsonStrings) {

								if (strVal.length() >= minLength && strVal.toLowerCase(Locale.US).contains(keywordLower)) {
									currentPath.push(new PathEntry(field, CachedFieldType.REGULAR));
									String newPath = parentPath + "." + field.getName();
									ReflectionResult<String> searchResults = new ReflectionResult<>(strVal, newPath, currentPath, root, currentDepth);
									result.add(searchResults);
									if (result.size() >= maxResultsSize) {
										return result;
									}
								}
							}
						} catch (OutOfMemoryError error) {
							SdkLogger.logThrowable(error);
						} catch (Exception e) {
							SdkLogger.logException(e);
						}
					} else {
						try {
							// In strict mode, the object's raw toString is tested against the
							// lowered keyword and, on a match, recorded as a result. The object is
							// still walked into afterwards.
							if (isStrictClass && fieldValue.toString().contains(keywordLower)) {
								currentPath.push(new PathEntry(field, CachedFieldType.REGULAR));
								String valStr = fieldValue.toString();
								String newPath = parentPath + "." + field.getName();
								result.add(new ReflectionResult<>(valStr, newPath, currentPath, root, currentDepth));
								if (result.size() >= maxResultsSize) {
									return result;
								}
							}
							// Marked as visited before recursion so that a cycle in the object
							// graph ends instead of recursing until the depth limit.
							visited.put(fieldValue);
							currentPath.push(new PathEntry(field, CachedFieldType.REGULAR));
							Set<ReflectionResult<String>> found = searchRecursive(
									fieldValue,
									keywordLower,
									isStrictClass,
									visited,
									currentPath,
									result,
									parentPath + "." + field.getName(),
									minLength,
									maxDepth,
									startdepth,
									currentDepth + 1,
									maxResultsSize
							);
							if (found.size() >= maxResultsSize) {
								return found;
							}
						} catch (OutOfMemoryError error) {
							SdkLogger.logThrowable(error);
						} catch (Exception e) {
							SdkLogger.logException(e);
						}
					}
				}
			} catch (OutOfMemoryError error) {
				// Catches anything thrown outside the per-type handlers, such as while testing the
				// value's type or the visited set, so one bad field does not end the whole walk.
				SdkLogger.logThrowable(error);
			} catch (Exception e) {
				SdkLogger.logException(e);
			}
		}

		// Pops the path entry the caller pushed for this object, leaving the stack as it was
		// before this level was entered.
		currentPath.pop();
		return result;
	}

}

package com.appharbr.sdk.utils;

/**
 * How one step of a cached reflection path reaches the next object: a plain field, a proxy's
 * handler, a child view, a collection element, a map key or value, an array element, or the
 * referent of a weak or atomic reference.
 */
public enum CachedFieldType {
    REGULAR,
    PROXY,
    CHILD_VIEW,
    COLLECTION,
    MAP_KEY,
    MAP_VALUE,
    OBJECT_ARRAY,
    WEAKREFERENCE,
    ATOMICREFERENCE
}

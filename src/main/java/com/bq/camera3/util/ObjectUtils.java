/*
 * Null-safe comparison and selection helpers, plus class lookup by name through a static map of
 * weak references. A cache hit returns the class still held by its reference. A cleared or missing
 * entry is reloaded with Class.forName and stored again.
 */
package com.bq.camera3.util;

import com.google.gson.JsonParseException;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class ObjectUtils {

    /**
     * Identity is checked first, so two nulls are equal; otherwise a's equals method decides.
     */
    public static boolean equalsNullSafe(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }

    public static <T> T requireEqual(T a, T b) {
        if (!equalsNullSafe(a, b)) {
            throw new AssertionError("Not equal");
        }
        return b;
    }

    /**
     * A plain HashMap, so loadClassCached must not be called from several threads at once.
     */
    private static final Map<String, WeakReference<Class<?>>> classCache = new HashMap<>();

    @SuppressWarnings("unchecked")
    public static <T> Class<T> loadClassCached(String className) {
        try {
            WeakReference<Class<?>> classWeakReference = classCache.get(className);

            Class<T> cls = null;
            if (classWeakReference != null) {
                cls = (Class<T>) classWeakReference.get();
            }
            if (cls == null) {
                cls = (Class<T>) Class.forName(className);
                WeakReference<Class<?>> reference = new WeakReference<>(cls);
                classCache.put(className, reference);
            }
            return cls;
        } catch (Exception e) {
            throw new JsonParseException(e);
        }
    }

    public static <T> T firstNonNull(T v1, T v2) {
        return v1 != null ? v1 : v2;
    }
}

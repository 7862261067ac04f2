/*
 * A read-only delegate that returns a static field of klass, read by reflection and cached after
 * the first non-null read.
 */
package com.bq.camera3.util

import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class StaticFieldDelegate<T>(private val fieldName: String, private val klass: Class<*>): ReadOnlyProperty<Any?, T?> {
    private var value: T? = null
    override fun getValue(thisRef: Any?, property: KProperty<*>): T? {
        if (value == null) {
            try {
                value = klass.getDeclaredField(fieldName).get(null) as T
            } catch (_: Exception) {
                // Failures return null without caching, so the next read retries the lookup.
                return null
            }
        }
        return value
    }

}

/*
 * A read-only delegate that fetches a static field of klass by reflection on first read and caches
 * the result. When the lookup throws, it uses defaultValue instead.
 */
package com.bq.camera3.util

import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class StaticFieldDefaultDelegate<out T>(private val fieldName: String,
                                        private val klass: Class<*>,
                                        private val defaultValue: T):
        ReadOnlyProperty<Any?, T> {
    private var value: T? = null

    override fun getValue(thisRef: Any?, property: KProperty<*>): T = when {
        // A non-null cache returns at once, so reflection runs once per delegate.
        value != null -> value as T
        else -> {
            value = try {
                klass.getDeclaredField(fieldName).get(null) as T
            } catch (e: Exception) {
                defaultValue
            }
            value!!

        }
    }
}

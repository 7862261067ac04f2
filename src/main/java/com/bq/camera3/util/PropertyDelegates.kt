/*
 * Builds delegates that read a named static field of a class through reflection.
 */
package com.bq.camera3.util

fun <T> staticField(fieldName: String, klass: Class<*>) =
         StaticFieldDelegate<T>(fieldName, klass)


fun <T> staticFieldWithDefault(fieldName: String, klass: Class<*>, defaultValue: T) =
        StaticFieldDefaultDelegate<T>(fieldName, klass, defaultValue)

/*
 * Builds a one-entry context; a null value leaves the context empty instead of storing null.
 */
package com.ralrator.image

public fun <T> withEntry(key: ImageContext.ContextKey<T>, value: T?): ImageContext {
    val context = ContextMap()
    if (value != null) context.values[key] = value
    return context
}

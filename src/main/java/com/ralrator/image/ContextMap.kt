package com.ralrator.image

import java.util.concurrent.ConcurrentHashMap

/**
 * Implementation of [ImageContext] backed by a [MutableMap].
 *
 * The context itself does no value management.
 */
public open class ContextMap(): ImageContext {

    public val values: MutableMap<ImageContext.ContextKey<*>, Any?> = ConcurrentHashMap()

    /**
     * The iterator walks a list snapshot, so later writes to values do not affect it.
     */
    override fun entries(): Iterator<Pair<ImageContext.ContextKey<*>, Any?>> {
        return values.entries.map {
            it.key to it.value
        }.iterator()
    }

    /**
     * Neither input is changed. Entries come from this context first, then imgContext, so on a
     * shared key imgContext's value wins.
     */
    override fun merge(imgContext: ImageContext): ImageContext {
        val merged = ContextMap()
        merged.values.putAll(values)
        imgContext.entries().forEach {
            merged.values[it.first] = it.second
        }
        return merged
    }
}

package com.ralrator.image

/**
 * Generic image context map. Holds key-value data that is carried along with an image through its transformations.
 */
public interface ImageContext {

    /**
     * Keys are compared by identity unless an implementation overrides equals, so each key is
     * usually an object.
     */
    public interface ContextKey<T : Any?>

    /**
     * Merge 2 contexts, overwriting conflicting entries
     */
    public fun merge(imgContext: ImageContext): ImageContext

    /**
     * Iterator of key-value pairs of this context
     */
    public fun entries(): Iterator<Pair<ContextKey<*>, Any?>>
}

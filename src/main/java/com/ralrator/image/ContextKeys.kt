/*
 * Defines the context key that records the source image and the transform that produced an image.
 */
package com.ralrator.image

public object ContextKeys {

    public object TransformKey: ImageContext.ContextKey<Pair<UltraImage, String?>> {
        public fun withTransform(baseImg: UltraImage, transform: String): ImageContext {
            return withEntry(this, baseImg to transform)
        }
    }
}

/*
 * Size and context every pipeline image exposes; BaseImage implements it.
 */
package com.ralrator.image

/**
 * An image of the pipeline: its size in pixels and the context carried along with it.
 */
public interface UltraImage {
    public val width: Int
    public val height: Int
    public val context: ImageContext
}

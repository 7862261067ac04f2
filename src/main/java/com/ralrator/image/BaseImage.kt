/*
 * Image backed by a pooled MemoryBlock and itself reference counted, with its ImageContext members
 * delegated to context. Releasing the image calls releaseIfUnused on the block rather than freeing
 * it outright.
 */
package com.ralrator.image

import com.bq.ralrator.memory.MemoryBlock
import com.bq.ralrator.refcount.ReferenceCounted

/**
 * An image whose bytes live in a [MemoryBlock] of a memory pool. Releasing the image releases
 * its block, unless a holder retained the block.
 */
public abstract class BaseImage(
    override val width: Int,
    override val height: Int,
    public val block: MemoryBlock,
    override val context: ImageContext
) : ReferenceCounted(),
    UltraImage,
    ImageContext by context {

    /**
     * The block holding the image bytes.
     */
    public val data: MemoryBlock get() = block

    /**
     * Bytes of image data in the block, up to its limit.
     */
    public val dataSize: Int get() = block.limit

    /**
     * Float division: a height of 0 gives infinity, or NaN when the width is also 0.
     */
    public val aspectRatio: Float get() = width.toFloat() / height

    override fun release() {
        block.releaseIfUnused()
    }
}

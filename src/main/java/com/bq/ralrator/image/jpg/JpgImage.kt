/*
 * Holds encoded JPEG bytes as a BaseImage over a memory block. allocateImage first takes a block
 * of the requested byte size from a sliced pool, suspending as allocateSuspending requires, then
 * wraps it through create.
 */
package com.bq.ralrator.image.jpg

import com.ralrator.image.BaseImage
import com.ralrator.image.EmptyImageContext
import com.ralrator.image.ImageContext
import com.bq.ralrator.memory.MemoryBlock
import com.bq.ralrator.memory.SlicedMemoryPool

/**
 * The constructor is private, so instances come only from the companion factories.
 */
class JpgImage private constructor(
    width: Int,
    height: Int,
    block: MemoryBlock,
    context: ImageContext
) : BaseImage(width, height, block, context) {

    override fun toString() = "JpgImg([$width" + "x$height])"

    companion object {
        /**
         * With JvmOverloads, Java callers also get a create without context, which falls back to
         * EmptyImageContext.
         */
        @JvmStatic
        @JvmOverloads
        fun create(
            width: Int,
            height: Int,
            block: MemoryBlock,
            context: ImageContext = EmptyImageContext
        ): JpgImage {
            return JpgImage(width, height, block, context)
        }

        suspend fun allocateImage(
            width: Int,
            height: Int,
            size: Int,
            context: ImageContext,
            pool: SlicedMemoryPool
        ): JpgImage {
            val block = pool.allocateSuspending(size)
            return create(width, height, block, context)
        }
    }
}

/*
 * Wraps a DNG image of the given width and height over a memory block and image context as a
 * BaseImage, built directly or through the static create factory.
 */
package com.bq.ralrator.image.dng

import com.ralrator.image.BaseImage
import com.ralrator.image.ImageContext
import com.bq.ralrator.memory.MemoryBlock

class DngImage(width: Int, height: Int, block: MemoryBlock, context: ImageContext) :
    BaseImage(width, height, block, context) {

    companion object {
        @JvmStatic
        @JvmOverloads
        fun create(
            width: Int,
            height: Int,
            block: MemoryBlock,
            context: ImageContext
        ): DngImage {
            return DngImage(width, height, block, context)
        }
    }

    /**
     * Prints the size as, for example, DngImg(640x480) for a 640 by 480 image.
     */
    override fun toString() = "DngImg($width" + "x$height)"
}

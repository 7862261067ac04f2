/*
 * Wraps a memory block holding an NV21 frame as an image with a fixed width and height, and splits
 * it into a Y region and the UV region that follows. Instances come only from the companion:
 * create checks both dimensions through ImageSizes.checkedSize over a caller-supplied block, and
 * createSuspend first takes a block sized by yuvSize from a pool.
 */
package com.bq.ralrator.image.yuv

import com.bq.ralrator.util.ImageSizes
import com.bq.ralrator.memory.MemoryBlock
import com.bq.ralrator.memory.SlicedMemoryPool
import com.bq.ralrator.memory.sliceOf
import com.ralrator.image.EmptyImageContext
import com.ralrator.image.ImageContext
import com.ralrator.image.yuvSize
import java.nio.ByteBuffer

/**
 * Unpack YUV NV21 buffer (Y plane + interleaved UV plane)
 */
class Nv21Image private constructor(
    width: Int,
    height: Int,
    block: MemoryBlock,
    context: ImageContext) : SizedYuvImage(width, height, block, context) {

    /**
     * The Y region starts at offset 0 and spans width*height bytes; for 640x480 that is 307200
     * bytes.
     */
    val yPlane: ByteBuffer = block.usableBuffer.sliceOf(0, width * height)

    /**
     * The UV region starts right after the Y bytes and runs to the buffer limit, so its length
     * comes from the block and not from the dimensions.
     */
    val uvPlane: ByteBuffer = block.usableBuffer.sliceOf(yPlane.capacity(), block.usableBuffer.limit() - yPlane.capacity())

    override fun toString() = "YuvNV21Img([${width}x$height])"

    companion object {
        @JvmOverloads
        @JvmStatic
        fun create(width: Int, height: Int, block: MemoryBlock, context: ImageContext = EmptyImageContext): Nv21Image {
            return Nv21Image(ImageSizes.checkedSize(width), ImageSizes.checkedSize(height), block, context)
        }

        suspend fun createSuspend(
            width: Int,
            height: Int,
            context: ImageContext,
            pool: SlicedMemoryPool): Nv21Image {
            val block = pool.allocateSuspending(yuvSize(width, height))
            return create(width, height, block, context)
        }
    }
}

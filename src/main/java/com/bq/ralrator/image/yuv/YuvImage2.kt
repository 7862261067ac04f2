/*
 * Wraps one memory block as an I420 image whose Y, U and V planes are ByteBuffer slices laid end
 * to end in the block's usable buffer. The companion create passes the dimensions through
 * ImageSizes.normalize before construction. createSuspend first gets a block from a
 * SlicedMemoryPool, sized by yuvSize, and then hands off to create.
 */
package com.bq.ralrator.image.yuv

import com.bq.ralrator.util.ImageSizes
import com.ralrator.image.ImageContext
import com.ralrator.image.yuvSize
import com.bq.ralrator.memory.MemoryBlock
import com.bq.ralrator.memory.SlicedMemoryPool
import com.bq.ralrator.memory.sliceOf
import java.nio.ByteBuffer

/**
 * I420 image.
 *
 * @param width  Image width in px.
 * @param height Image height in px.
 */
class YuvImage2 private constructor(
    width: Int,
    height: Int,
    block: MemoryBlock,
    context: ImageContext
) : SizedYuvImage(width, height, block, context) {

    private val yBuffer: ByteBuffer
    private val uBuffer: ByteBuffer
    private val vBuffer: ByteBuffer

    init  {
        // The Y plane takes width*height bytes and each chroma plane a quarter of that; for
        // 640x480 the U slice starts at 307200 and V at 384000, each 76800 bytes long.
        yBuffer = block.usableBuffer.sliceOf(0, width * height)
        uBuffer = block.usableBuffer.sliceOf(yBuffer.capacity(), yBuffer.capacity() / 4)
        vBuffer =  block.usableBuffer.sliceOf(yBuffer.capacity() + uBuffer.capacity(), yBuffer.capacity() / 4)
    }

    fun getYBuffer(): ByteBuffer = yBuffer
    fun getUBuffer(): ByteBuffer = uBuffer
    fun getVBuffer(): ByteBuffer = vBuffer


    override fun toString(): String {
        return "YuvI420Img([${width}x${height}])"
    }
    companion object {
        @JvmStatic
        fun create(
            width: Int,
            height: Int,
            block: MemoryBlock,
            context: ImageContext
        ): YuvImage2 {
            return YuvImage2(ImageSizes.normalize(width), ImageSizes.normalize(height), block, context)
        }

        suspend fun createSuspend(
            width: Int,
            height: Int,
            context : ImageContext,
            pool: SlicedMemoryPool
        ): YuvImage2  {
            val size = yuvSize(width, height)
            val block = pool.allocateSuspending(size)
            return create(width,height,block, context)
        }

    }

}

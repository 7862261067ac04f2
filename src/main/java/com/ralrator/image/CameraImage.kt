/*
 * Wraps a camera Image with its ImageContext and converts it into pooled NV21, JPEG or DNG images.
 * Each conversion runs inside retained and first checks the Image format, throwing
 * IllegalArgumentException on a mismatch. It then copies the pixel bytes into memory from the
 * given SlicedMemoryPool and merges a transform entry naming this image into the new image's
 * context. Context lookups are delegated to the wrapped context, and release closes the underlying
 * Image.
 */
package com.ralrator.image

import android.graphics.ImageFormat
import android.media.Image
import com.bq.ralrator.image.dng.DngImage
import com.bq.ralrator.image.jpg.JpgImage
import com.bq.ralrator.image.yuv.Nv21Image
import com.bq.ralrator.memory.PoolHolder
import com.bq.ralrator.memory.SlicedMemoryPool
import com.bq.ralrator.memory.advance
import com.bq.ralrator.memory.copyFrom
import com.bq.ralrator.refcount.ReferenceCounted
import com.bq.ralrator.refcount.retained
import java.nio.ByteBuffer
import kotlin.math.min

public class CameraImage private constructor(
    public val image: Image,
    override val context: ImageContext
) : ReferenceCounted(),
    UltraImage,
    ImageContext by context {

    /**
     * Size, timestamp and MIME description are read once at construction, so toString does not
     * query the Image again.
     */
    override val height: Int = image.height
    override val width: Int = image.width
    private val timestamp: Long = image.timestamp
    private val description: String = mimeType()

    public suspend fun toYuv(
        memory: SlicedMemoryPool = PoolHolder.pool
    ): Nv21Image {
        return retained {
            if (image.format != ImageFormat.YUV_420_888) {
                throw IllegalArgumentException("Not a YUV")
            }

            // The merge overwrites any TransformKey entry already in the context, so only the
            // latest transform is recorded.
            val newImg = context.merge(ContextKeys.TransformKey.withTransform(this, "toYuvNV21"))

            val nv21Img = Nv21Image.createSuspend(image.width, image.height, newImg, memory)

            // Runs after a plane copy: more than one byte left unread in the source, or left
            // unwritten in the destination, means the sizes disagree; a single leftover byte in
            // either buffer is tolerated.
            fun checkPlane(plane: String, srcBuffer: ByteBuffer, dstBuffer: ByteBuffer) {
                if (srcBuffer.remaining() > 1) {
                    throw IllegalArgumentException("YUV has incorrect data for size: [${width}x${height}] Camera plane $plane is missing data: Src: ${srcBuffer.remaining()} / ${srcBuffer.capacity()} Dst ${dstBuffer.remaining()} / ${dstBuffer.capacity()})")
                }
                if (dstBuffer.remaining() > 1) {
                    throw IllegalArgumentException("YUV has incorrect data for size: [${width}x${height}] Camera plane $plane is has extra data: Src: ${srcBuffer.remaining()} / ${srcBuffer.capacity()} Dst ${dstBuffer.remaining()} / ${dstBuffer.capacity()})")
                }
            }

            copyPlane(image, 0, nv21Img.yPlane)
            checkPlane("Y", image.planes[0].buffer, nv21Img.yPlane)
            // Only plane 2 is read into the interleaved VU plane; plane 1 is never copied.
            copyPlane(image, 2, nv21Img.uvPlane)
            checkPlane("VU", image.planes[2].buffer, nv21Img.uvPlane)

            // Positions are reset only after checkPlane has inspected them, so readers of the
            // result start at byte 0.
            nv21Img.yPlane.rewind()
            nv21Img.uvPlane.rewind()

            nv21Img
        }
    }

    public suspend fun toJpg(memory: SlicedMemoryPool = PoolHolder.pool): JpgImage {
        return retained {
            if (image.format != ImageFormat.JPEG) {
                throw IllegalArgumentException("Not a JPG")
            }
            // The allocation is sized to the buffer's capacity, not its remaining bytes.
            val allocation = memory.allocate(image.planes[0].buffer.capacity())
            allocation.copyFrom(image.planes[0].buffer)
            JpgImage.create(image.width, image.height, allocation, context.merge(ContextKeys.TransformKey.withTransform(this, "toJpg")))
        }
    }

    public suspend fun toDng(memory: SlicedMemoryPool = PoolHolder.pool): DngImage {
        return retained {
            if (image.format != ImageFormat.RAW_SENSOR) {
                throw IllegalArgumentException("Not a DNG")
            }
            val allocation = memory.allocate(image.planes[0].buffer.capacity())
            allocation.copyFrom(image.planes[0].buffer)
            DngImage.create(image.width, image.height, allocation, context.merge(ContextKeys.TransformKey.withTransform(this, "toDng")))
        }
    }

    private fun copyPlane(image: Image, planeIndex: Int, buffer: ByteBuffer) {
        val plane = image.planes[planeIndex]
        // A row stride of zero, or one equal to the width, means the rows are packed, so the whole
        // buffer goes in with one put.
        if (plane.rowStride == 0 || plane.rowStride == image.width) {
            buffer.put(plane.buffer)
        } else {
            // Copy row by row, skipping the padding at the end of each row
            val rowWidth = image.width
            // With width 4000 and stride 4032, each row copies 4000 bytes and then skips 32. The
            // min calls let a final row with no padding, or a short buffer, end the loop without
            // reading past the end.
            val rowPadding = plane.rowStride - image.width
            while (buffer.hasRemaining() && plane.buffer.hasRemaining()) {
                val copyBytes = min(rowWidth, plane.buffer.remaining())
                buffer.copyFrom(plane.buffer, copyBytes)
                val skipBytes = min(rowPadding, plane.buffer.remaining())
                plane.buffer.advance(skipBytes)
            }
        }
    }

    /**
     * Frees the camera Image; its plane buffers must not be read afterwards.
     */
    override fun release() {
        image.close()
    }

    override fun toString(): String {
        return "CameraImg($description [${width}x${height}] $timestamp)"
    }

    public companion object {
        @JvmStatic
        @JvmOverloads
        public fun create(image: Image, context: ImageContext = EmptyImageContext): CameraImage {
            return CameraImage(image, context)
        }
    }
}

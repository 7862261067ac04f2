/*
 * Converts an NV21 image into a new YuvImage2 by cropping, optionally mirroring and rotating in a
 * single native call, and chains that into JPEG encoding. transform runs inside runInHost. It
 * sizes the output from the rotated crop, records the transform in the merged context, allocates
 * the output from the pool and lets YuvJNI.transformI420 write its Y, U and V buffers.
 */
package com.bq.ralrator.image.yuv

import android.graphics.Rect
import com.bq.ralrator.host.runInHost
import com.bq.ralrator.util.ImageSizes
import com.bq.ralrator.image.jpg.JpgImage
import com.bq.ralrator.memory.PoolHolder
import com.bq.ralrator.memory.SlicedMemoryPool
import com.ralrator.image.ContextKeys

suspend fun Nv21Image.transform(
    cropRect: Rect = Rect(0, 0, width, height),
    mirror: Boolean = false,
    rotation: Int = 0,
    pool: SlicedMemoryPool = PoolHolder.pool
): YuvImage2 {
    return runInHost {
        // Output dimensions come from the crop size passed through rotatedSize, not from the
        // source image size.
        val (width, height) = ImageSizes.rotatedSize(cropRect.width(), cropRect.height(), rotation)
        val context = context.merge(
            ContextKeys.TransformKey.withTransform(this,
                "toYuvI420(cropRect=$cropRect, mirror=$mirror, rotation=$rotation)"))
        // The native call fills the newly allocated image in place inside also, so the returned
        // object is the transformed result. The full source dimensions are passed separately from
        // the crop bounds.
        YuvImage2.createSuspend(width, height, context, pool)
            .also { transformed ->
                YuvJNI.transformI420(block.usableBuffer,
                    this.width, this.height,
                    1,
                    transformed.getYBuffer(),
                    transformed.getUBuffer(),
                    transformed.getVBuffer(),
                    mirror, rotation,
                    cropRect.left, cropRect.top, cropRect.right, cropRect.bottom)
            }
    }
}

/**
 * Uses the default full-frame crop with no mirror or rotation, then encodes the result at the
 * given quality, which defaults to 90.
 */
suspend fun Nv21Image.toJpeg(quality: Int = 90, pool: SlicedMemoryPool = PoolHolder.pool): JpgImage =
    transform(pool = pool).toJpg2(quality, pool)

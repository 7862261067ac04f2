/*
 * Turns a JPEG image into a new image allocated from a sliced pool: a lossless orientation
 * transform, a horizontal flip built on it, and decoding to YUV I420. Each runs inside
 * CoroutineRunner.run with the source image and records its step in the output context through
 * TransformKey.
 */
package com.bq.ralrator.image.jpg

import com.bq.ralrator.coroutines.CoroutineRunner
import com.ralrator.image.ContextKeys
import com.bq.ralrator.image.yuv.YuvImage2
import com.bq.ralrator.logging.Log
import com.bq.ralrator.memory.PoolHolder
import com.bq.ralrator.memory.SlicedMemoryPool

suspend fun JpgImage.transform4(orientation: Orientation, pool: SlicedMemoryPool): JpgImage {
    return CoroutineRunner.run(this) {
        // Quarter-turn rotations swap the output dimensions
        val isRot = orientation == Orientation.ROTATE_90 || orientation == Orientation.ROTATE_270
        val width = if (isRot) this.height else this.width
        val height = if (isRot) this.width else this.height
        // Sizes the output block to the native upper bound for the output dimensions, so a 640x480
        // source rotated 90 degrees asks for maxJpgSize(480, 640).
        val jpgSize = JpgJNI.maxJpgSize(width, height)
        val ctx = this.context.merge(ContextKeys.TransformKey.withTransform(this, "transform(transform=$orientation)"))
        val output = JpgImage.allocateImage(width, height, jpgSize, ctx, pool)
        val size = JpgJNI.transform(
            this.block.usableBuffer,
            this.dataSize,
            output.block.usableBuffer,
            orientation.nativeValue
        )
        // A negative native result marks failure: the block is shrunk to zero bytes and the empty
        // image is still returned, with nothing thrown.
        if (size >= 0) {
            // Trims the block to the bytes the transform actually wrote.
            output.block.shrink(size)
        } else {
            output.block.shrink(0)
            Log.e { "Transform failed" }
        }
        output
    }
}

/**
 * Uses the shared PoolHolder pool unless the caller passes one.
 */
suspend fun JpgImage.flipHorizontal(pool: SlicedMemoryPool = PoolHolder.pool) = transform4(Orientation.FLIP_H, pool)

suspend fun JpgImage.toYuv(pool: SlicedMemoryPool = PoolHolder.pool): YuvImage2 =
    CoroutineRunner.run(this) {
        val ctx = this.context.merge(ContextKeys.TransformKey.withTransform(this, "toYuvI420"))
        // The YUV output keeps the source width and height; the native decode returns nothing, so
        // no failure is reported here.
        val output = YuvImage2.createSuspend(width, height, ctx, pool)
        JpgJNI.fromJpgToI420(block.usableBuffer, this.dataSize, output.block.usableBuffer)
        output
    }

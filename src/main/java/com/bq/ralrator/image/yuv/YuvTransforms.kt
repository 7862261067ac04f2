/*
 * Extension functions that make a new image from an I420 YuvImage2: crop with mirror and rotation,
 * NV21 or JPEG conversion, and scaling. Each allocates its output from a SlicedMemoryPool, adds a
 * TransformKey entry naming the source and operation to the merged context, and passes the buffers
 * to native code. resize may crop to the target aspect first, then scales the result.
 */
package com.bq.ralrator.image.yuv

import android.graphics.Rect
import com.bq.ralrator.coroutines.runBlocking
import com.bq.ralrator.logging.Log
import com.bq.ralrator.util.ImageSizes.align
import com.bq.ralrator.util.moveTo
import com.bq.ralrator.util.ImageSizes.rotatedSize
import com.bq.ralrator.util.setHeight
import com.bq.ralrator.util.setWidth
import com.ralrator.image.ContextKeys
import com.bq.ralrator.image.jpg.JpgImage
import com.bq.ralrator.image.jpg.JpgJNI
import com.bq.ralrator.memory.PoolHolder
import com.bq.ralrator.memory.SlicedMemoryPool
import kotlin.math.min
import kotlin.math.roundToInt

suspend fun YuvImage2.transform3(
    cropRect: Rect = Rect(0, 0, width, height),
    mirror: Boolean = false,
    rotation: Int = 0,
    pool: SlicedMemoryPool = PoolHolder.pool
): YuvImage2 = runBlocking {
    // Output dimensions come from the crop size, not the full image, passed through rotatedSize
    // with the rotation.
    val (rotatedW, rotatedH) = rotatedSize(cropRect.width(), cropRect.height(), rotation)

    val context = context.merge(ContextKeys.TransformKey.withTransform(this@transform3, "transform(cropRect=$cropRect, mirror=$mirror, rotation=$rotation)"))
    val out = YuvImage2.createSuspend(rotatedW, rotatedH, context, pool)

    // The native call reads the whole source buffer, takes the crop bounds as left, top, right,
    // bottom, and writes into the three planes of out.
    YuvJNI.transformI420(block.usableBuffer, width, height, 0,
        out.getYBuffer(), out.getUBuffer(), out.getVBuffer(),
        mirror, rotation, cropRect.left, cropRect.top, cropRect.right, cropRect.bottom)
    out
}
suspend fun YuvImage2.crop(cropRect: Rect, pool: SlicedMemoryPool): YuvImage2 {
    return transform3(cropRect, pool = pool)
}

suspend fun YuvImage2.toNv21(pool: SlicedMemoryPool = PoolHolder.pool): Nv21Image = runBlocking {
    val context = context.merge(ContextKeys.TransformKey.withTransform(this@toNv21, "toYuvNV21"))
    val out = Nv21Image.createSuspend(width, height, context, pool)

    YuvJNI.fromI420toNV21(getYBuffer(), getUBuffer(), getVBuffer(), width, height,
        out.yPlane,
        out.uvPlane)
    out
}

suspend fun YuvImage2.toJpg2(quality: Int, pool: SlicedMemoryPool): JpgImage = runBlocking {
    // The output block is sized by the encoder's upper bound for this resolution, since the real
    // JPEG length is known only after encoding.
    val bufferSize = JpgJNI.maxYuvI420ToJpgSize(width, height)
    val context = context.merge(ContextKeys.TransformKey.withTransform(this@toJpg2, "toJpg(quality=$quality)"))
    val out = JpgImage.allocateImage(width, height, bufferSize, context, pool)

    // A return of -1 signals failure; the encoding is then reported as an error rather than
    // returned.
    var written = JpgJNI.fromI420toJpg(block.usableBuffer, width, height, out.block.usableBuffer, quality)
    if (written == -1) {
        Log.e { "Compression failed: $written" }
        // out goes back through releaseIfUnused before error throws IllegalStateException.
        out.releaseIfUnused()
        error("Compression failed: $written")
    } else {
        // Trims the block to the byte count the encoder returned.
        out.block.shrink(written)
    }
    out
}

suspend fun YuvImage2.resize(width: Int, height: Int, aspect: Boolean = true, mode: ResizeMode = ResizeMode.NONE, pool: SlicedMemoryPool = PoolHolder.pool): YuvImage2 {
    // The output buffer uses the aligned sizes, so its dimensions can differ from the requested
    // width and height.
    val bufferW = align(width)
    val bufferH = align(height)

    val dstRatio = width.toFloat() / height

    // Crop to the target aspect ratio before scaling
    val srcImg = if (aspect && this@resize.aspectRatio != dstRatio) {
        val cropRect = Rect()
        // The crop keeps the aligned buffer's aspect at the largest scale that fits: a 1920x1080
        // source with a 640x640 buffer gives ratios 3 and 1.6875, so a 1080x1080 crop.
        val wRatio = this@resize.width.toFloat() / bufferW
        val hRatio = this@resize.height.toFloat() / bufferH
        val minRatio = min(wRatio, hRatio)

        val maxW = bufferW * minRatio
        val maxH = bufferH * minRatio
        cropRect.setWidth(maxW.roundToInt())
        cropRect.setHeight(maxH.roundToInt())
        cropRect.moveTo(this@resize.width / 2, this@resize.height / 2)
        crop(cropRect, pool)
    } else this

    return srcImg.runBlocking {
        val context = srcImg.context.merge(ContextKeys.TransformKey.withTransform(srcImg, "scale($bufferW" + "x" + bufferH + ")"))
        val out = YuvImage2.createSuspend(bufferW, bufferH, context, pool)

        // Scales from the source dimensions to out's aligned size, using the native value of mode.
        YuvJNI.scaleI420(getYBuffer(), getUBuffer(), getVBuffer(), srcImg.width, srcImg.height,
            out.getYBuffer(), out.getUBuffer(), out.getVBuffer(), out.width, out.height,
            mode.getNativeValue())
        out
    }
}

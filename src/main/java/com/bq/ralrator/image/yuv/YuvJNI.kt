/*
 * Exposes native routines, loaded once when the object is first used, that convert, rotate,
 * mirror, scale and crop YUV image data held in ByteBuffers or Bitmaps. Callers pass each source
 * plane and each destination plane separately, along with the dimensions. Most functions report an
 * Int result, while cropPlane and transformI420 return nothing.
 */
package com.bq.ralrator.image.yuv

import android.graphics.Bitmap
import java.nio.ByteBuffer

object YuvJNI {

    /**
     * Runs on first access to YuvJNI, so the library is loaded before any external call binds; a
     * missing library makes System.loadLibrary throw UnsatisfiedLinkError.
     */
    init {
        System.loadLibrary("libyuv-lib")
    }
    @JvmStatic
    external fun fromNV21toABGR(srcBufferY: ByteBuffer, srcBufferVU: ByteBuffer, srcWidth: Int, srcHeight: Int, dstBuffer: ByteBuffer): Int

    @JvmStatic
    external fun fromNV21toBitmap(srcBufferY: ByteBuffer, srcBufferVU: ByteBuffer, srcWidth: Int, srcHeight: Int, bitmap: Bitmap): Int

    @JvmStatic
    external fun fromI420toNV21(srcBufferY: ByteBuffer, srcBufferU: ByteBuffer, srcBufferV: ByteBuffer, srcWidth: Int, srcHeight: Int,dstBufferY: ByteBuffer, dstBufferUV: ByteBuffer): Int

    @JvmStatic
    external fun fromI420toBitmap(srcBufferY: ByteBuffer, srcBufferU: ByteBuffer, srcBufferV: ByteBuffer, srcWidth: Int, srcHeight: Int, bitmap: Bitmap): Int

    @JvmStatic
    external fun rotateI420(srcBufferY: ByteBuffer, srcBufferU: ByteBuffer, srcBufferV: ByteBuffer, srcWidth: Int, srcHeight: Int, dstBufferY: ByteBuffer, dstBufferU: ByteBuffer, dstBufferV: ByteBuffer, dstRotation: Int): Int

    @JvmStatic
    external fun mirrorI420(srcBufferY: ByteBuffer, srcBufferU: ByteBuffer, srcBufferV: ByteBuffer, srcWidth: Int, srcHeight: Int, dstBufferY: ByteBuffer, dstBufferU: ByteBuffer, dstBufferV: ByteBuffer): Int

    @JvmStatic
    external fun scaleI420(srcBufferY: ByteBuffer, srcBufferU: ByteBuffer, srcBufferV: ByteBuffer, srcWidth: Int, srcHeight: Int, dstBufferY: ByteBuffer, dstBufferU: ByteBuffer, dstBufferV: ByteBuffer, dstWidth: Int, dstHeight: Int, filterMode: Int ): Int

    @JvmStatic
    external fun cropPlane(srcBuffer: ByteBuffer,dstBuffer: ByteBuffer,rowStride: Int,pixelStride: Int,left: Int,top: Int,right: Int,bottom: Int)

    /**
     * Takes a single packed source buffer whose layout is given by srcFormat and writes the
     * mirrored, rotated and cropped result into three separate I420 planes.
     */
    @JvmStatic
    external fun transformI420(
        srcBuffer: ByteBuffer,
        srcWidth: Int,
        srcHeight: Int,
        srcFormat: Int,
        dstBufferY: ByteBuffer,
        dstBufferU: ByteBuffer,
        dstBufferV: ByteBuffer,
        mirror: Boolean,
        rotation: Int,
        cropLeft: Int,
        cropTop: Int,
        cropRight: Int,
        cropBottom: Int
    )
}

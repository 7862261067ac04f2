/*
 * Binds native JPEG functions from the turbojpeg-lib library: I420 to JPEG encoding, JPEG to I420
 * decoding, output size bounds and lossless transforms.
 */
package com.bq.ralrator.image.jpg

import java.nio.ByteBuffer

object JpgJNI  {
    /**
     * Loads the native library once, on first use of the object, before any external function can
     * be called.
     */
    init {
        System.loadLibrary("turbojpeg-lib")
    }

    @JvmStatic
    external fun fromI420toJpg(
        srcBuffer: ByteBuffer,
        srcWidth: Int,
        srcHeight: Int,
        dstBuffer: ByteBuffer,
        quality: Int
    ): Int

    @JvmStatic
    external fun fromJpgToI420(
        srcBuffer: ByteBuffer,
        srcSize: Int,
        dstBuffer: ByteBuffer
    )

    @JvmStatic
    external fun maxJpgSize(
        width: Int,
        height: Int
    ): Int

    @JvmStatic
    external fun maxYuvI420ToJpgSize(
        width: Int,
        height: Int
    ): Int

    /**
     * Callers treat a non-negative result as the byte count written to dstBuffer and a negative
     * one as failure.
     */
    @JvmStatic
    external fun transform(
        srcBuffer: ByteBuffer,
        srcSize: Int,
        dstBuffer: ByteBuffer,
        transform: Int
    ): Int
}

/*
 * Helpers for buffer sizes and MIME types shared by the image classes.
 */
package com.ralrator.image

import android.graphics.ImageFormat
import android.graphics.YuvImage
import android.os.Environment
import com.bq.ralrator.image.dng.DngImage
import com.bq.ralrator.image.jpg.JpgImage
import com.bq.ralrator.util.ImageSizes
import java.io.File

private val dumpDir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "UCDump")

@Suppress("NOTHING_TO_INLINE")
public inline fun yuvSize(width: Int, height: Int): Int = ImageSizes.align(width) * ImageSizes.align(height) * 3/2

/**
 * The MIME type is chosen by concrete type; a CameraImage is mapped through its Image format, and
 * any unmatched type or format yields image/unknown.
 */
public fun UltraImage.mimeType(): String = when(this) {
    is YuvImage -> "image/yuv"
    is JpgImage -> "image/jpg"
    is DngImage -> "image/x-adobe-dng"
    is CameraImage -> {
        when (image.format) {
            ImageFormat.JPEG -> "image/jpg"
            ImageFormat.YUV_420_888 -> "image/yuv"
            ImageFormat.RAW_SENSOR -> "image/x-adobe-dng"
            else -> "image/unknown"
        }
    }
    else -> "image/unknown"
}

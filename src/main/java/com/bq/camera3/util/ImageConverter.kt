/*
 * Converts camera frames and raw memory blocks between camera, YUV/NV21, JPEG and DNG forms using
 * the ralrator image library. Every method is a JVM static entry point that runs its conversion
 * inside runBlocking, so the calling thread waits until the result is ready. Each call wraps its
 * input in a typed image built from the given width and height, converts it, and returns the
 * resulting MemoryBlock, with no state kept between calls.
 */
package com.bq.camera3.util

import android.media.Image
import com.ralrator.image.CameraImage
import com.bq.ralrator.image.jpg.JpgImage
import com.bq.ralrator.image.jpg.flipHorizontal
import com.bq.ralrator.image.jpg.toYuv
import com.bq.ralrator.image.yuv.Nv21Image
import com.bq.ralrator.image.yuv.resize
import com.bq.ralrator.image.yuv.toJpeg
import com.bq.ralrator.image.yuv.toNv21
import com.bq.ralrator.image.yuv.transform
import com.bq.ralrator.memory.MemoryBlock
import kotlinx.coroutines.runBlocking

@Suppress("unused")
object ImageConverter {

    @JvmStatic
    fun imageToYuv(image: Image): MemoryBlock = runBlocking {
        val cameraImage = CameraImage.create(image)
        // The YUV result goes through checkGreenPicture before it is returned; the JPEG path does
        // the same, but imageToDng skips it.
        cameraImage.toYuv().data.also { checkGreenPicture(it) }
    }

    @JvmStatic
    fun imageToJpeg(image: Image): MemoryBlock = runBlocking {
        val cameraImage = CameraImage.create(image)
        cameraImage.toJpg().data.also { checkGreenPicture(it) }
    }

    @JvmStatic
    fun imageToDng(image: Image): MemoryBlock = runBlocking {
        val cameraImage = CameraImage.create(image)
        cameraImage.toDng().data
    }

    // The quality argument is not used; the input is converted with the default settings.
    @JvmStatic
    fun yuvToJpeg(yuvData: MemoryBlock, width: Int, height: Int, quality: Int): MemoryBlock = runBlocking {
        // yuvData is read as an NV21 frame whose layout is given by width and height.
        val input = Nv21Image.create(width, height, yuvData)
        input.toJpeg().data
    }

    @JvmStatic
    fun cropYuv(yuvData: MemoryBlock, width: Int, height: Int, outputWidth: Int, outputHeight: Int): MemoryBlock = runBlocking {
        val input = Nv21Image.create(width, height, yuvData)
        // transform runs with its default arguments, so only the resize decides the output size of
        // outputWidth by outputHeight.
        val transformed = input.transform()
        val scaled = transformed.resize(outputWidth, outputHeight)
        scaled.toNv21().data
    }

    @JvmStatic
    fun rotateYuv(yuvBlock: MemoryBlock, width: Int, height: Int, rotation: Int): MemoryBlock = runBlocking {
        val block = Nv21Image.create(width, height, yuvBlock)
        // The rotation value goes straight to transform, and the rotated frame is written out
        // again as NV21.
        block.transform(rotation = rotation).toNv21().data
    }

    @JvmStatic
    fun decodeJpeg(jpegData: MemoryBlock, width: Int, height: Int): MemoryBlock = runBlocking {
        val input = JpgImage.create(width, height, jpegData)
        // The JPEG is decoded to YUV and then packed as NV21, the same layout the other YUV
        // methods here accept.
        val yuv = input.toYuv()
        yuv.toNv21().data
    }

    @JvmStatic
    fun mirrorJpeg(jpegBlock: MemoryBlock, width: Int, height: Int): MemoryBlock = runBlocking {
        val input = JpgImage.create(width, height, jpegBlock)

        // The image is flipped left to right, and its data is returned without any further
        // conversion.
        val cropped = input.flipHorizontal()

        cropped.data
    }
}

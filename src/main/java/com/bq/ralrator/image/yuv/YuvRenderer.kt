/*
 * Converts NV21 frames to RGBA with RenderScript's YUV-to-RGB intrinsic and delivers the result to
 * an output Surface. The RenderScript context and script are created once, on first use, while the
 * input and output allocations are rebuilt whenever the frame size or surface changes. Both are
 * guarded by the renderer's lock and torn down by release. render requires a surface: it copies
 * the frame bytes into the input allocation inside the image's host scope, runs the script, then
 * sends the output to the surface.
 */
package com.bq.ralrator.image.yuv

import android.content.Context
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicYuvToRGB
import android.renderscript.Type
import android.view.Surface
import com.bq.ralrator.host.runInHost

class YuvRenderer @JvmOverloads constructor(
    private val context: Context,
    private val surface: Surface? = null,
) {

    /**
     * Owns the RenderScript context and the intrinsic that emits RGBA_8888; it is built lazily by
     * ensureAllocations.
     */
    private inner class ScriptHolder(context: Context) {

        val renderScript = RenderScript.create(context.applicationContext)

        val yuvToRgbScript = ScriptIntrinsicYuvToRGB.create(renderScript, Element.RGBA_8888(
            renderScript))

        fun destroy() {
            renderScript.destroy()
            yuvToRgbScript.destroy()
        }
    }

    /**
     * The input is a flat byte array of width*height*2 bytes, so 1280x720 gives 1843200 bytes. The
     * output is a width by height RGBA grid, bound to the surface when one is given.
     */
    private inner class Allocations(
        rs: RenderScript,
        val width: Int,
        val height: Int,
        val surface: Surface?,
    ) {
        private val inputBytes = width * height * 2

        private val inputTypeBuilder =
            Type.Builder(rs, Element.U8(rs)).setX(inputBytes)

        private val outputTypeBuilder =
            Type.Builder(rs, Element.RGBA_8888(rs)).setX(width).setY(height)

        val inputAllocation = Allocation.createTyped(
            rs,
            inputTypeBuilder.create(),
            Allocation.USAGE_SCRIPT
        )

        val outputAllocation = Allocation.createTyped(
            rs,
            outputTypeBuilder.create(),
            Allocation.USAGE_SCRIPT or if (surface != null) Allocation.USAGE_IO_OUTPUT else 0
        )

        init {
            if (surface != null) {
                outputAllocation.surface = surface
            }
        }

        fun destroy() {
            inputAllocation.destroy()
            outputAllocation.destroy()
        }
    }

    private var holder: ScriptHolder? = null

    private var allocations: Allocations? = null

    fun render(img: Nv21Image) {
        // Throws IllegalStateException when the renderer was built without a surface, since ioSend
        // would have no target.
        if (this@YuvRenderer.surface == null) throw IllegalStateException()
        img.runInHost { renderInternal(img) }
        // The send happens after the host block has finished writing the output; if no allocations
        // exist, the send is skipped.
        allocations?.outputAllocation?.ioSend()
    }

    private fun renderInternal(image: Nv21Image): Unit {
        ensureAllocations(image)
        allocations?.apply {
            // Duplicating leaves the image buffer's own position untouched. Both rewinds start the
            // copy at byte 0, and put throws if the image holds more bytes than the input
            // allocation.
            image.block.usableBuffer.duplicate().let { imageBuffer ->
                imageBuffer.rewind()
                inputAllocation.byteBuffer.rewind()
                inputAllocation.byteBuffer.put(imageBuffer)
            }

            holder?.apply {
                yuvToRgbScript.setInput(inputAllocation)
                yuvToRgbScript.forEach(outputAllocation)
            }
        }
    }

    private fun ensureAllocations(image: Nv21Image): Unit {
        synchronized(this) {
            if (holder == null) {
                holder = ScriptHolder(context)
            }

            val current = allocations

            // Any change in size or surface destroys the old pair before rebuilding, while the
            // script holder is reused. For example, moving from 640x480 to 1280x720 frames
            // replaces both allocations.
            if (current == null || current.width != image.width || current.height != image.height || current.surface != surface) {
                current?.destroy()
                allocations = Allocations(holder!!.renderScript, image.width, image.height, surface)
            }
        }
    }

    /**
     * Destroys the script and the allocations under the same lock that ensureAllocations uses, so
     * a later render rebuilds both.
     */
    fun release() {
        synchronized(this) {
            holder?.apply { destroy() }
            holder = null

            allocations?.apply { destroy() }
            allocations = null
        }
    }
}

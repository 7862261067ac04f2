/*
 * Base for YUV images whose memory block must hold exactly yuvSize(width, height) bytes, checked
 * once at construction.
 */
package com.bq.ralrator.image.yuv

import com.ralrator.image.BaseImage
import com.ralrator.image.ImageContext
import com.ralrator.image.yuvSize
import com.bq.ralrator.memory.MemoryBlock
import com.bq.ralrator.memory.formatBytes

abstract class SizedYuvImage constructor(width: Int, height: Int, block: MemoryBlock, context: ImageContext): BaseImage(width, height, block, context) {
    init {
        val size = yuvSize(width, height)
        // Any other capacity, larger or smaller, makes require throw IllegalArgumentException with
        // both sizes in the message.
        require(block.capacity == size) { "YUV has incorrect dimensions for size: [$width" + "x" + "$height] Expected ${(size)}b (${size.formatBytes()}) " +
                "Got: ${(block.capacity)}b (${block.capacity.formatBytes()})"}
    }
}

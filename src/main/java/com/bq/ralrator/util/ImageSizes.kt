/*
 * Integer helpers for 4:2:0 dimensions. align rounds up to even, normalize returns the same, and
 * checkedSize rejects the rest. rotatedSize swaps width and height when rotation / 90 is odd, so
 * 90, 270 and -90 swap while 180 and 45 keep.
 */
package com.bq.ralrator.util

/**
 * Image dimensions for 4:2:0 buffers, where chroma is sampled once per 2x2 pixels: each
 * dimension is kept even.
 */
object ImageSizes {

    /**
     * Rounds size up to the next even number, e.g. 641 -> 642; even sizes stay as they are.
     */
    @JvmStatic
    fun align(size: Int): Int = (size + 1) and 1.inv()

    /**
     * The size a 4:2:0 buffer is laid out with, the aligned size.
     */
    @JvmStatic
    fun normalize(size: Int): Int = align(size)

    /**
     * Returns size if it is positive and even, else throws IllegalArgumentException.
     */
    @JvmStatic
    fun checkedSize(size: Int): Int {
        // For example, 642 passes. 641 fails because align(641) is 642, and 0 and -2 fail because
        // they are not positive.
        require(size > 0 && size == align(size)) { "Invalid 4:2:0 image size: $size" }
        return size
    }

    /**
     * Width and height after rotating by rotation degrees; quarter turns swap them.
     */
    @JvmStatic
    fun rotatedSize(width: Int, height: Int, rotation: Int): Pair<Int, Int> =
        if ((rotation / 90) % 2 != 0) height to width else width to height
}

/*
 * Pairs each resize option with a fixed integer code, read through getNativeValue.
 */
package com.bq.ralrator.image.yuv

enum class ResizeMode(private val nativeValue: Int) {
    NONE(0),
    LINEAR(1),
    BILINEAR(2),
    BOX(3);

    fun getNativeValue(): Int {
        return nativeValue
    }
}

/*
 * Offers ByteBuffer helpers for moving position, copying bytes and taking bounded views, plus
 * byte-size formatting.
 */
package com.bq.ralrator.memory

import java.nio.ByteBuffer

fun ByteBuffer.advance(distance: Int) {
    position(position() + distance)
}

/**
 * Copies size bytes from the source's current position without touching its limit, then moves both
 * buffers' positions past the copied bytes.
 */
fun ByteBuffer.copyFrom(source: ByteBuffer, size: Int) {
    put(source.sliceOf(source.position(), size))
    source.advance(size)
}

/**
 * clear() resets the duplicate's limit, so the view can cover any range within capacity, whatever
 * the original's position and limit are.
 */
fun ByteBuffer.sliceOf(position: Int, size: Int) : ByteBuffer {
    val slice = duplicate()
    slice.clear()
    slice.position(position)
    slice.limit(position + size)
    return slice.slice()
}

/**
 * It divides by 1024 once the value exceeds 900. For example, 1000 becomes "0.98kb", and a
 * negative value comes out as "{-5}b".
 */
fun Int.formatBytes() : String {
    if (this < 0) {
        return "{${this}}b"
    }
    if (this == 0) {
        return "0b"
    }
    var value = this.toFloat()
    var s = "b"
    if (value > 900) {
        value /= 1024
        s = "kb"
    }
    if (value > 900) {
        value /= 1024
        s = "mb"
    }
    if (value > 900) {
        value /= 1024
        s = "gb"
    }
    return when {
        value.toFloat() < 1 -> String.format("%.2f", value)
        value.toFloat() < 10 -> String.format("%.2f", value)
        value.toFloat() < 100 -> String.format("%.2f", value)
        else -> String.format("%.0f", value)
    } + s
}

/**
 * Uses Int arithmetic, so an input of 2048 or more overflows.
 */
fun megabytesToBytes(size: Int) : Int = size * 1024 * 1024

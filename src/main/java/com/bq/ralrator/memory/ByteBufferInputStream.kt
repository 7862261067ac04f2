package com.bq.ralrator.memory

import java.io.InputStream
import java.nio.ByteBuffer

/**
 * Input stream of a [ByteBuffer]. Uses [ByteBuffer.hasRemaining]
 * and [ByteBuffer.get] to provide read calls.
 */
class ByteBufferInputStream(private val buffer: ByteBuffer) : InputStream() {
    /**
     * The mask maps signed bytes to 0..255, keeping -1 reserved for end of stream.
     */
    override fun read(): Int {
        if (!buffer.hasRemaining()) return -1
        return buffer.get().toInt() and 0xFF
    }

    override fun read(bytes: ByteArray, offset: Int, byteCount: Int): Int {
        if (!buffer.hasRemaining()) return -1
        // Reads at most what remains, so a short read is returned rather than an underflow.
        val length = minOf(byteCount, buffer.remaining())
        buffer.get(bytes, offset, length)
        return length
    }
}

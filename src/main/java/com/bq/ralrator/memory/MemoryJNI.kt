/*
 * Native ByteBuffer allocation and freeing; the native library loads when this object is first
 * initialized.
 */
package com.bq.ralrator.memory

import java.nio.ByteBuffer

object MemoryJNI {

    @JvmStatic external fun newByteBuffer(size: Int): ByteBuffer?

    @JvmStatic external fun freeByteBuffer(byteBuffer: ByteBuffer)

    init {
        System.loadLibrary("memory-lib")
    }
}

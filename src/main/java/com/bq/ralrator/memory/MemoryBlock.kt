package com.bq.ralrator.memory

import com.bq.ralrator.refcount.ReferenceCounted
import com.bq.ralrator.log.logE
import java.io.ByteArrayInputStream
import java.io.InputStream
import java.nio.ByteBuffer

/**
 * Memory block of a [MemorySlice]. Block sizes come in a specific size
 * class.
 */
class MemoryBlock(
        val slice: MemorySlice,
        val size: Int,
        var sizeClass: Int,
        var isRecycled: Boolean,
        offset: Int) : ReferenceCounted() {

    /**
     * The block is a view onto the slice's shared buffer, so writes land in slice memory.
     */
    var buffer: ByteBuffer = slice.getBuffer().sliceOf(size, offset)
        private set

    val usableBuffer: ByteBuffer get() {
        checkNotRecycled()
        synchronized(lock) {
            return buffer
        }
    }

    val capacity: Int get() = buffer.capacity()

    val limit: Int get() = buffer.limit()

    var tag: Any? = null

    val inputStream: InputStream
        get() {
            checkNotRecycled()
            // Heap buffers are read straight from their array; direct buffers go through a rewound
            // duplicate so this block's position is untouched.
            return if (usableBuffer.hasArray()) {
                ByteArrayInputStream(usableBuffer.array(), usableBuffer.arrayOffset(), usableBuffer.limit())
            } else {
                ByteBufferInputStream(usableBuffer.duplicate().apply { rewind() })
            }
        }

    /**
     * Copies passed buffer to this blocks buffer and sets the limit. The current
     * buffer is cleared first.
     */
    fun copyFrom(buffer: ByteBuffer) {
        synchronized(lock) {
            checkNotRecycled()
            this.buffer.clear()
            this.buffer.put(buffer)
            // After put, position marks the end of copied data, which becomes the limit; a source
            // larger than the remaining capacity makes put throw.
            this.buffer.limit(usableBuffer.position())
            this.buffer.position(0)
        }
    }

    /**
     * Shrink a block to a new smaller size. Metadata on the block is preserved, but data
     * is not copied. Block [isInUse] must return false before operation.
     */
    fun shrink(newSize: Int) {
        synchronized(lock) {
            checkNotRecycled()
            if (isInUse) throw IllegalStateException("Cant shrink a block that is in use")
            if (newSize != capacity) {
                if (newSize > capacity) throw IllegalArgumentException("newSize must be <= capacity")
                // The buffer is trimmed before the slice splits off the tail, so the tail never
                // overlaps this block.
                buffer = buffer.sliceOf(0, newSize)
                slice.splitBlock(this, newSize)
            }
        }
    }

    private fun checkNotRecycled() {
        if (isRecycled) throw IllegalStateException("This block has been recycled!")
    }

    override fun release() {
        // Marked recycled first so merging treats this block as free.
        isRecycled = true
        slice.mergeFreeBlocks()
    }

    override fun toString(): String {
        return "Block{${"$"}${sizeClass.formatBytes()} refs:$refCount ${if (tag != null) "tag=$tag" else ""}}"
    }

    protected fun finalize() {
        // Only blocks never released and no longer referenced are reported as leaked.
        if (!isRecycled && !isInUse) {
            logE { "Leaked block: $this" }
        }
    }
}

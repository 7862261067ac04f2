/*
 * Manages one fixed-size byte buffer as a list of blocks, with a first-fit allocator over that
 * list. The buffer comes from MemoryJNI or is a direct ByteBuffer, and it starts as a single
 * recycled block covering all of it. allocate splits a recycled block, splitBlock trims a live
 * block, and mergeFreeBlocks joins neighbouring recycled blocks. Each change replaces or inserts
 * blocks at the iterator position, so the list keeps its order. All list access goes through lock.
 * The optional listener hears about allocations, splits and compactions.
 */
package com.bq.ralrator.memory

import java.nio.ByteBuffer
import java.util.LinkedList

class MemorySlice(bufferSize: Int, private val nativeBuffer: Boolean) {

    private var released = false
    private var listener: BlockListener? = null
    private val lock = Object()
    private val blocks = LinkedList<MemoryBlock>()
    /**
     * A null result from the native allocator is turned into OutOfMemoryError, so buffer is never
     * null.
     */
    private val buffer = if (nativeBuffer) {
        MemoryJNI.newByteBuffer(bufferSize) ?: throw OutOfMemoryError()
    } else {
        ByteBuffer.allocateDirect(bufferSize)
    }

    init {
        blocks.add(MemoryBlock(this, 0, buffer.capacity(), true, buffer.capacity()))
    }

    fun getBuffer() : ByteBuffer = buffer

    /**
     * Returns a copy taken under the lock, so callers can iterate it while other threads change
     * the list.
     */
    fun getBlocks() : List<MemoryBlock> {
        synchronized(lock) {
            return ArrayList(blocks)
        }
    }

    fun setListener(listener: BlockListener?) {
        this.listener = listener
    }

    /**
     * Sums sizeClass over blocks that are not recycled. For example, live blocks of 128 and 256
     * beside a free block of 640 give 384.
     */
    fun getUsedBytes() : Int {
        var used = 0
        synchronized(lock) {
            blocks.forEach {
                used += if (it.isRecycled) 0 else it.sizeClass
            }
        }
        return used
    }

    /**
     * First fit: takes the first recycled block whose sizeClass is at least capacity. It returns
     * null when no block is large enough. For example, with a 1024-byte free block, size 100 and
     * capacity 128, it returns a 128-class block and inserts an 896-byte free block right after
     * it.
     */
    fun allocate(size: Int, capacity: Int) : MemoryBlock? {
        if (size > capacity) {
            throw IllegalArgumentException("size > capacity")
        }
        synchronized(lock) {
            val iter = blocks.listIterator()
            while (iter.hasNext()) {
                var block = iter.next()
                if (block.isRecycled) {
                    val blockSize = block.sizeClass
                    if (blockSize >= capacity) {
                        val freeSize = blockSize - capacity
                        var (outputBlock, freeBlock) = splitBlockInto(block,
                                capacity, size, freeSize)
                        outputBlock.isRecycled = false
                        freeBlock.isRecycled = true
                        iter.set(outputBlock)
                        // A remainder with an empty buffer is not inserted, so an exact fit leaves
                        // just one block in the list.
                        if (freeBlock.buffer.capacity() != 0) {
                            iter.add(freeBlock)
                        }
                        listener?.onAllocated(this, outputBlock)
                        return outputBlock
                    }
                }
            }
        }
        return null
    }

    /**
     * After a merge, the cursor steps back onto the merged block, so the next pass tests it
     * against its new neighbour. This lets a run such as free 64, 64, 128 collapse into one 256
     * block in a single call.
     */
    fun mergeFreeBlocks() {
        synchronized(lock) {
            val iterator = blocks.listIterator()
            while (iterator.hasNext()) {
                val block = iterator.next()
                val freeBlock = (if (iterator.hasNext()) blocks[iterator.nextIndex()] else null)
                if (block.isRecycled && freeBlock != null && freeBlock.isRecycled) {
                    iterator.set(mergeBlocks(block, freeBlock)) // replace current
                    iterator.next() // goto freeBlock
                    iterator.remove() // remove old freeBlock
                    iterator.previous() // goto mergedBlock
                }
            }
        }
        listener?.onCompacted(this)
    }

    /**
     * Matches the block by identity and shrinks it to newSize. The tail is inserted after it as a
     * recycled block, and then mergeFreeBlocks joins that tail with any free neighbour. It throws
     * if the block is not in this slice.
     */
    fun splitBlock(block: MemoryBlock, newSize: Int) {
        synchronized(lock) {
            val iterator = blocks.listIterator()
            while (iterator.hasNext()) {
                val current = iterator.next()
                if (current === block) {
                    val newFreeBlock = MemoryBlock(this, block.size + newSize, block.sizeClass - newSize, true, block.sizeClass - newSize)
                    block.sizeClass = newSize
                    iterator.add(newFreeBlock)
                    mergeFreeBlocks()
                    listener?.onSplit(this, block)
                    return
                }
            }
        }
        throw IllegalStateException("Block not found")
    }

    /**
     * The left block gets the second argument of block plus leftSize bytes, and fullSize as its
     * last argument. The right block takes the rest and gets rightSize as its last argument. Both
     * keep the original recycled flag.
     */
    fun splitBlockInto(block: MemoryBlock, leftSize: Int, fullSize: Int, rightSize: Int)
            : Pair<MemoryBlock, MemoryBlock> {
        val leftBlock = MemoryBlock(block.slice, block.size, leftSize, block.isRecycled, fullSize)
        val rightBlock = MemoryBlock(block.slice, block.size + leftSize, block.sizeClass - leftSize, block.isRecycled, rightSize)
        return Pair(leftBlock, rightBlock)
    }

    fun mergeBlocks(left: MemoryBlock, right: MemoryBlock) : MemoryBlock {
        return MemoryBlock(left.slice, left.size, left.sizeClass + right.sizeClass,
                left.isRecycled, left.sizeClass + right.sizeClass)
    }

    /**
     * The released flag makes repeated calls do nothing. Only a buffer from MemoryJNI is freed
     * explicitly.
     */
    fun release() {
        synchronized(lock) {
            if (!released) {
                released = true
                if (nativeBuffer) {
                    MemoryJNI.freeByteBuffer(buffer)
                }
            }
        }
    }

    protected fun finalize() = release()

    override fun toString(): String = "MemorySlice(buffer=$buffer, blocks=${getBlocks().size}, native=$nativeBuffer" +
            " capacity=${buffer.capacity().formatBytes()})"

    interface BlockListener {

        fun onAllocated(slice: MemorySlice, block: MemoryBlock)

        fun onSplit(slice: MemorySlice, block: MemoryBlock)

        fun onCompacted(slice: MemorySlice)
    }
}

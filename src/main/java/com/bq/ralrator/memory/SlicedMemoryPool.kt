/*
 * Hands out MemoryBlocks carved from MemorySlices. There is one slot per configured slice size,
 * plus extra slots when allocateOnDemand is set. allocate and tryAllocate search the existing
 * slices first and create a slice only on a miss. A suspending caller that misses is queued and
 * served, one request at a time, by a single background coroutine. That coroutine waits on a
 * conflated free signal, which the slice listeners post, and retries the request until a block
 * appears or its timeout runs out. Every access to the slice list holds lock, and shutdown stops
 * the worker and releases all slices.
 */
package com.bq.ralrator.memory

import com.bq.ralrator.coroutines.CoroutineRunner
import com.bq.ralrator.logging.Log
import com.bq.ralrator.memory.MemorySlice.BlockListener
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.selects.onTimeout
import kotlinx.coroutines.selects.select
import java.util.concurrent.CopyOnWriteArrayList

class SlicedMemoryPool @JvmOverloads constructor(val sliceSizes: IntArray,
                       private val allocateOnDemand: Boolean = false,
                       private val allocationLimit: Int = Int.MAX_VALUE,
                       private val suspendingRequestAllocations: Boolean = true,
                       private val suspendingRequestTimeout: Long = 400,
                       private val nativeSlices: Boolean = true,
                       warmStart: Boolean = true) {

    private val lock = Any()
    /**
     * Starts with one null slot per configured size; slot i pairs with sliceSizes[i], and slots
     * past sliceSizes.size hold on-demand slices.
     */
    private val slices = mutableListOf<MemorySlice?>().apply { repeat(sliceSizes.size){add(null)} }

    val listeners = CopyOnWriteArrayList<BlockListener>()

    private val scope = CoroutineScope(Job())
    /**
     * CONFLATED collapses several frees posted before the worker looks into one wake-up, so a
     * signal means space may have freed, not how much.
     */
    private val freeSignal = Channel<Unit>(Channel.CONFLATED)
    /**
     * When a queued request is never delivered, as after requestQueue.cancel() in shutdown, its
     * deferred is cancelled so the awaiting caller does not hang.
     */
    private val requestQueue = Channel<BlockRequest>(Channel.UNLIMITED) { it.block.cancel() }

    init {
        if (warmStart) ensureSlice(0)

        scope.launch {
            while (isActive) {

                val req = requestQueue.receive()
                Log.d {  "Waiting for memory to allocate $req" }

                // Milliseconds left for this request: with a timeout of 400, a first wait of 150
                // ms leaves the next select at most 250.
                var remainingTimeout = req.timeout
                while (true) {
                    val start = System.nanoTime()
                    val result = try {
                        // Yields true on timeout and false when a free signal arrives or the
                        // signal channel closes.
                        select<Boolean> {
                            onTimeout(remainingTimeout) { true }
                            freeSignal.onReceiveCatching { false }
                        }
                    } catch (e: CancellationException) {
                        // Fails the waiting caller before rethrowing, so the worker's cancellation
                        // does not leave its deferred pending.
                        req.block.cancel(e)
                        throw e
                    }

                    if (result) { // timeout?
                        Log.e { "Timed out waiting for $req" }

                        // The request is dropped, and the outer loop moves on to the next queued
                        // one.
                        req.block.completeExceptionally(AllocationTimeoutException(
                            "Timed out waiting for request: $req"
                        ))
                        break // continue main loop
                    }

                    // subtract passed time (ns -> ms)
                    remainingTimeout -= (System.nanoTime() - start) / 1000000

                    // try to allocate
                    val blk = tryAllocate(req.size)
                    Log.d { "$req not found, remaining time: ${remainingTimeout}ms" }
                    if (blk != null) {
                        if (req.block.isActive) {
                            Log.d { "Found requested block: $blk" }
                            req.block.complete(blk)
                        } else {
                            // The caller's deferred is no longer active, so the found block goes
                            // to CoroutineRunner.run instead.
                            CoroutineRunner.run(blk)
                        }
                        break // break from waiting loop (continue main loop)
                    }
                }
            }
        }

        // initial trigger
        freeSignal.trySend(Unit)
    }

    fun getBlocks(): List<MemoryBlock> {
        var result = listOf<MemoryBlock>()
        synchronized(lock) {
            // Snapshot taken under lock, so the list does not change under a concurrent trim or
            // allocation.
            result = slices.asSequence().mapNotNull { it?.getBlocks() }.flatten().toList()
        }

        return result
    }

    fun getFreeBlocks(): List<MemoryBlock> = getBlocks().filter { !it.isRecycled }

    fun getTotalCapacity(): Int {
        var result = 0
        synchronized(lock) {
            slices.forEach {
                result += if(it != null && it.getBuffer() != null) it.getBuffer()!!.capacity() else 0
            }
        }

        return result
    }

    fun getUsedBytes(): Int {
        var sum = 0
        // getFreeBlocks takes lock again through getBlocks; this works because JVM monitors are
        // reentrant.
        synchronized(lock) {
            getFreeBlocks().forEach {
                sum += it.capacity
            }
        }

        return sum
    }

    /**
     * With allocateOnDemand this is allocationLimit minus getUsedBytes. Otherwise it is the
     * largest recycled block's sizeClass across all slices, and an empty slot counts its full
     * configured size. With sizes [1024, 4096], slot 0 holding recycled blocks of 256 and 512, and
     * slot 1 empty, the result is 4096.
     */
    fun getAvailableBytes(): Int {
        var result = 0
        synchronized(lock) {
            if (allocateOnDemand) result = allocationLimit - getUsedBytes()
            else {
                fun largestFree(index: Int, slice: MemorySlice?): Int {
                    if (slice == null) return sliceSizes[index]
                    return slice.getBlocks()
                        .filter { it.isRecycled }
                        .maxByOrNull { it.sizeClass }
                        ?.sizeClass ?: 0
                }
                result = slices.asSequence()
                    .mapIndexed { i, slice -> largestFree(i, slice) }
                    .maxOrNull() ?: 0
            }
        }
        return result
    }

    fun allocate(size: Int) = tryAllocate(size) ?: throw OutOfMemoryError(
        "Failed to allocate block of size: ${size.formatBytes()}")

    /**
     * Scans slices in index order, passing size as both size and sizeClass. On a miss, ensureSlice
     * creates at most one slice and the scan repeats once; null means both passes failed.
     */
    fun tryAllocate(size: Int): MemoryBlock? {
        fun find(size: Int, sizeClass: Int): MemoryBlock? {
            slices.forEach { slice ->
                val blk = slice?.allocate(size, sizeClass)
                if (blk != null) return blk
            }
            return null
        }
        var blk: MemoryBlock? = null

        synchronized(lock) {
            blk = find(size, size)

            if (blk == null) {
                ensureSlice(size)
                blk = find(size, size)
            }
        }

        return blk
    }

    suspend fun allocateSuspending(
        size: Int,
        timeout: Long = suspendingRequestTimeout,
        tag: Any? = null
    ): MemoryBlock {
        // With queuing disabled this throws OutOfMemoryError on a miss instead of waiting.
        if (!suspendingRequestAllocations) return allocate(size)

        val block = tryAllocate(size)
        if (block != null) return block

        val deferred = CompletableDeferred<MemoryBlock>()
        val request = BlockRequest(size, deferred, timeout, tag = tag)
        requestQueue.send(request)

        // Completes when the worker hands over a block; fails with AllocationTimeoutException on
        // timeout, or with cancellation on shutdown.
        return deferred.await()
    }

    fun trimSlices(all: Boolean = false) {
        synchronized(lock) {
            // Unless all is set, slot 0 is kept; only slices with zero used bytes are released.
            val indexOffset = if (all) 0 else 1
            for (i in indexOffset until slices.size) {
                if (slices[i] != null && slices[i]?.getUsedBytes() == 0) {
                    Log.d { "Trimmed slice: ${slices[i]}" }
                    slices[i]?.release()
                    slices[i] = null
                }
            }
        }
    }

    private fun ensureSlice(size: Int) {
        synchronized(lock) {
            // Sizes of zero or below create nothing.
            if (size <= 0) return

            // try to allocate an existing slice size
            var didAlloc = false
            for (i in 0 until sliceSizes.size) {
                // Fills the first empty configured slot big enough. With sizes [1024, 4096, 16384]
                // and slot 0 occupied, a request of 2000 creates the 4096 slice in slot 1.
                if (slices[i] == null && i < sliceSizes.size && sliceSizes[i] >= size) {
                    slices[i] = createSlice(sliceSizes[i])
                    didAlloc = true
                    break
                }
            }

            // try to allocate a slice that can contain the size
            if (!didAlloc && allocateOnDemand) {
                // On-demand slices sized exactly to the request reuse the first empty slot past
                // the configured ones, or are appended.
                var freeIndex = sliceSizes.size
                while (freeIndex < slices.size && slices[freeIndex] != null) freeIndex++

                // allocate dynamic slice
                val slice = createSlice(size)
                if (freeIndex == slices.size) slices.add(slice)
                else slices[freeIndex] = slice
            }
        }
    }

    private fun createSlice(size: Int): MemorySlice {
        var slice: MemorySlice
        // Runs with lock held by its callers. On OutOfMemoryError it trims empty slices
        // (re-entering lock) and calls System.gc(), then retries once; a second failure
        // propagates.
        try {
            slice = MemorySlice(size, nativeSlices)
        } catch (e: OutOfMemoryError) {
            Log.e(e) {  "Failed to allocate new slice of ${size.formatBytes()}" }

            trimSlices()
            System.gc()

            // try again
            slice = MemorySlice(size, nativeSlices)
        }
        // Forwards slice events to listeners; split and compaction also post a free signal so the
        // worker retries its current request.
        slice.setListener(object : BlockListener {
            override fun onAllocated(slice: MemorySlice, block: MemoryBlock) {
                listeners.forEach { it.onAllocated(slice, block) }
            }

            override fun onSplit(slice: MemorySlice, block: MemoryBlock) {
                listeners.forEach { it.onSplit(slice, block) }

                freeSignal.trySend(Unit)
            }

            override fun onCompacted(slice: MemorySlice) {
                listeners.forEach { it.onCompacted(slice) }

                freeSignal.trySend(Unit)
            }
        })

        return slice
    }

    fun shutdown(): Job {
        // Cancelling the worker fails its in-flight request through its catch, and cancelling the
        // queue cancels the requests still pending.
        scope.coroutineContext.cancelChildren()
        requestQueue.cancel()

        synchronized(lock) {
            slices.forEachIndexed { i, s ->
                slices[i]?.release()
                slices[i] = null
            }
        }

        // Returns the scope's Job, whose children were cancelled above.
        return scope.coroutineContext[Job]!!
    }

    protected fun finalize() {
        // Runs shutdown if the pool is garbage-collected without it.
        shutdown()
    }
}

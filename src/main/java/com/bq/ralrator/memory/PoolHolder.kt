package com.bq.ralrator.memory

/**
 * Holds the shared memory pool.
 */
object PoolHolder {
    /**
     * The default pool has one slice of 60 MB; it can be replaced at any time.
     */
    @JvmStatic var sharedPool: SlicedMemoryPool = SlicedMemoryPool(intArrayOf(megabytesToBytes(60)))
    val pool: SlicedMemoryPool get() = sharedPool
}

/*
 * Wraps a suspending block in a retain and, in a finally, an unretain and releaseIfUnused. So the
 * reference is dropped even when the block throws or the coroutine is cancelled.
 */
package com.bq.ralrator.coroutines

import com.bq.ralrator.refcount.ReferenceCounted

/**
 * Runs work on a reference counted input inside the calling coroutine. The input is retained for
 * the work and dropped afterwards: an input nobody else retained is released then, so a chain of
 * transforms frees its intermediate images.
 */
object CoroutineRunner {

    suspend fun <T : ReferenceCounted, R> run(input: T, block: suspend T.() -> R): R {
        input.retain()
        try {
            // For example, an input with no other holder counts 0, then 1 during the block, then
            // 0, and is released. One held elsewhere counts 1, 2, then 1, and stays.
            return input.block()
        } finally {
            input.unretain()
            input.releaseIfUnused()
        }
    }

    /**
     * Hands over an input nobody needs: it is released unless someone retained it.
     */
    suspend fun run(input: ReferenceCounted) {
        run(input) { }
    }
}

/**
 * [CoroutineRunner.run] with this object as the input.
 */
suspend fun <T : ReferenceCounted, R> T.runBlocking(block: suspend T.() -> R): R =
    CoroutineRunner.run(this, block)

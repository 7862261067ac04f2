/*
 * Describes a request for a memory block of a given size, with the deferred that will receive the
 * block, a timeout and an optional tag. Each instance takes a fresh id from a shared atomic
 * counter unless one is passed in, so two requests built separately with the same fields still
 * compare unequal.
 */
package com.bq.ralrator.memory

import kotlinx.coroutines.CompletableDeferred
import java.util.concurrent.atomic.AtomicInteger

class BlockRequest(val size: Int, val block: CompletableDeferred<MemoryBlock>, val timeout: Long, private val id: Int = idGenerator.getAndIncrement(), private val tag: Any? = null) {
    companion object {
        private val idGenerator = AtomicInteger()
    }

    override fun toString(): String {
        return "BlockRequest{id=$id size=${size.formatBytes()} timeout=$timeout, tag=$tag}"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BlockRequest) return false

        if (size != other.size) return false
        // The deferred is compared by its own equals, so two requests match only if they share the
        // same deferred object.
        if (block != other.block) return false
        if (timeout != other.timeout) return false
        if (id != other.id) return false
        if (tag != other.tag) return false

        return true
    }

    override fun hashCode(): Int {
        var result = size
        result = 31 * result + block.hashCode()
        result = 31 * result + timeout.hashCode()
        result = 31 * result + id
        result = 31 * result + (tag?.hashCode() ?: 0)
        return result
    }
}

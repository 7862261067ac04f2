/*
 * Counts references under a lock shared with subclasses and guards release with a flag. retain and
 * unretain move the count, releaseIfUnused calls release at most once and only at count 0, and
 * retained wraps a block in that sequence.
 */
package com.bq.ralrator.refcount

/**
 * A [Retainable] that counts its references. A new object holds none. [retain] adds one and
 * [unretain] drops one; [releaseIfUnused] releases the object only while no reference is held.
 * Subclasses free their resources in [release].
 */
abstract class ReferenceCounted : Retainable {

    protected val lock = Any()

    @Volatile
    var refCount: Int = 0
        private set

    val isInUse: Boolean get() = refCount > 0

    @Volatile
    private var released = false

    override fun retain() {
        synchronized(lock) {
            refCount++
        }
    }

    /**
     * Drops one reference taken by [retain]. Returns true if no reference is left.
     */
    fun unretain(): Boolean {
        synchronized(lock) {
            // The count never drops below 0: an unretain with no reference held changes nothing
            // and returns true.
            if (refCount > 0) refCount--
            return refCount == 0
        }
    }

    /**
     * Releases the object unless someone still holds a reference on it, at most once.
     */
    fun releaseIfUnused() {
        synchronized(lock) {
            if (isInUse || released) return
            // The flag is set under the lock, so of two racing calls only one reaches release,
            // which then runs outside the lock.
            released = true
        }
        release()
    }

    /**
     * True once [releaseIfUnused] has released the object.
     */
    override fun isReleased(): Boolean = released
}

/**
 * Runs block with this object retained, so it counts as in use for the whole block. The reference
 * is dropped afterwards, and an object nobody else retained is released (a camera image goes back
 * to its reader once it was copied).
 */
inline fun <T : ReferenceCounted, R> T.retained(block: T.() -> R): R {
    retain()
    try {
        return block()
    } finally {
        unretain()
        releaseIfUnused()
    }
}

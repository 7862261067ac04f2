/*
 * Contract for shared objects: retain claims one, release frees, isReleased reports it;
 * ReferenceCounted adds counting.
 */
package com.bq.ralrator.refcount

/**
 * Something a holder can claim with [retain] and give back with [release].
 */
interface Retainable {

    /**
     * Takes a reference, marking the object as in use.
     */
    fun retain()

    /**
     * Frees the object and what it holds.
     */
    fun release()

    fun isReleased(): Boolean
}

/*
 * Same retain, then finally unretain and releaseIfUnused sequence as CoroutineRunner.run, so a
 * throwing block still drops its reference.
 */
package com.bq.ralrator.host

import com.bq.ralrator.refcount.ReferenceCounted

/**
 * Runs block with this object retained as its host, then drops the reference: an object nobody
 * else retained is released afterwards. Being inline, it runs the same from plain and from
 * suspending code.
 */
inline fun <T : ReferenceCounted, R> T.runInHost(block: T.() -> R): R {
    retain()
    try {
        return block()
    } finally {
        unretain()
        releaseIfUnused()
    }
}

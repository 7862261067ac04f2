/*
 * Inline wrappers over Timber's d and e. Each call evaluates the message lambda unconditionally,
 * and the throwable overload passes t through.
 */
package com.bq.ralrator.logging

import timber.log.Timber

/**
 * Lazy log calls: the message is built only when the call is made, and handed on to Timber.
 */
object Log {

    inline fun d(message: () -> String?) {
        Timber.d(message())
    }

    inline fun e(message: () -> String?) {
        Timber.e(message())
    }

    inline fun e(t: Throwable?, message: () -> String?) {
        Timber.e(t, message())
    }
}

/*
 * Evaluates message on every call and passes it to Timber.e.
 */
package com.bq.ralrator.log

import timber.log.Timber

/**
 * Logs the message as an error through Timber.
 */
inline fun logE(message: () -> String?) {
    Timber.e(message())
}

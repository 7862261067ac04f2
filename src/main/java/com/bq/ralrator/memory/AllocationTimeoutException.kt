/*
 * Signals that a memory allocation did not complete within its time limit.
 */
package com.bq.ralrator.memory

import java.util.concurrent.TimeoutException

class AllocationTimeoutException(message: String) : TimeoutException(message) {
}

/*
 * Pairs a TraceDelegate with a hit counter that callers decrement. Calling start records the
 * wall-clock start time, and calling stop resets the counter to zero; both also forward to the
 * delegate.
 */
package com.bq.camera3.camera.performance.tracing

data class PerformanceTrace(
        private val defaultCounter: Int = 0,
        private val delegate: TraceDelegate,
        val tag: String) {

    var hitCounter: Int = defaultCounter

    private var startTime: Long = 0

    fun start() {
        startTime = System.currentTimeMillis()
        delegate.start()
    }

    fun stop() {
        hitCounter = 0
        delegate.stop()
    }

    fun addAttributes(vararg attributes: Pair<String, String>) {
        delegate.putAttributes(*attributes)
    }
}

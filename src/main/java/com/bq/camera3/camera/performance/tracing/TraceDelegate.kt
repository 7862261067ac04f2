package com.bq.camera3.camera.performance.tracing

/**
 * Delegate that control the trace counting
 */
interface TraceDelegate {
    /**
     * Implementations forward to a concrete tracing backend.
     */
    fun start()
    fun putAttributes(vararg attributes: Pair<String, String>)
    fun stop()
}

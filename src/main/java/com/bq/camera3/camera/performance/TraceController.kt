/*
 * Starts traces that end after a number of releases. PerformanceStore drops a trace from its map
 * when releaseTrace returns null.
 */
package com.bq.camera3.camera.performance

import com.bq.camera3.camera.performance.tracing.PerformanceTrace

/**
 * Trace performer
 */
interface TraceController {
    fun startTrace(id: Long, tag: String, hitCounter: Int, attributes: Map<String, String>): PerformanceTrace
    fun releaseTrace(trace: PerformanceTrace, attributes: Map<String, String>): PerformanceTrace?
}

/*
 * Wraps Firebase Performance traces in PerformanceTrace objects that end only after a set number
 * of releases. startTrace creates a named trace, attaches the given attributes and starts it. Each
 * releaseTrace call adds more attributes, counts down once and stops the trace when the count
 * reaches zero.
 */
package com.bq.camera3.camera.performance

import com.bq.camera3.camera.performance.tracing.FirebaseTrace
import com.bq.camera3.camera.performance.tracing.PerformanceTrace
import com.bq.camera3.camera.performance.tracing.TraceDelegate
import com.google.firebase.perf.FirebasePerformance
import timber.log.Timber

/**
 * Class used for using the firebase-perf SDK
 */
class FirebaseTraceController : TraceController {

    private val firebasePerformance = FirebasePerformance.getInstance()

    override fun startTrace(id: Long, tag: String, hitCounter: Int, attributes: Map<String, String>): PerformanceTrace {
        val trace = PerformanceTrace(hitCounter, createTrace(tag), tag)
        attributes.forEach { trace.addAttributes(it.toPair()) }
        trace.start()
        Timber.d("Started tracing photo event $id with tag $tag and hitCounter $hitCounter")
        return trace
    }

    override fun releaseTrace(trace: PerformanceTrace, attributes: Map<String, String>): PerformanceTrace? {
        // The count drops before the zero check. With hitCounter 2, the first release returns the
        // trace with 1 left, and the second stops it and returns null.
        trace.hitCounter--
        attributes.forEach { trace.addAttributes(it.toPair()) }
        // A null return tells the caller that the trace has ended and can be dropped.
        if (trace.hitCounter == 0) {
            trace.stop()
            Timber.d("Stopped tracing ${trace.tag}")
            return null
        } else {
            Timber.d("Remaining hits for trace ${trace.tag} : ${trace.hitCounter}")
            return trace
        }
    }

    private fun createTrace(tag: String): TraceDelegate {
        val trace = firebasePerformance.newTrace(tag)
        return FirebaseTrace(trace)
    }
}

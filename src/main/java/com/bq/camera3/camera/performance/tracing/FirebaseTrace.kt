package com.bq.camera3.camera.performance.tracing

import com.google.firebase.perf.metrics.Trace

/**
 * Implementation of the TraceDelegate that delegates tracing into Firebase Performance API
 */
class FirebaseTrace(private val trace: Trace) : TraceDelegate {
    override fun start() {
        trace.start()
    }

    /**
     * Each pair is written as a key and value on the Firebase trace; a repeated key replaces the
     * earlier value on the same trace.
     */
    override fun putAttributes(vararg attributes: Pair<String, String>) {
        attributes.forEach {
            trace.putAttribute(it.first, it.second)
        }
    }

    override fun stop() {
        trace.stop()
    }

}

package com.bq.camera3.camera.performance

import android.util.LongSparseArray
import com.bq.camera3.camera.performance.tracing.PerformanceTrace

/**
 * State containing a SparseArray with the current traces started and pending to stop
 */
data class PerformanceState(val traceMap: LongSparseArray<PerformanceTrace> = LongSparseArray())

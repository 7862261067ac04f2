/*
 * Keeps the running traces keyed by event id and passes start and stop actions from the dispatcher
 * to a TraceController on the io scheduler. A start for an id that is already held is ignored. A
 * stop releases each listed id and removes it from the map once the controller reports it
 * finished.
 */
package com.bq.camera3.camera.performance

import com.bq.camera3.flux.Store
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

/**
 * Performance measuring store
 */
class PerformanceStore(val controller: TraceController) : Store<PerformanceState>() {

    override fun init() {
        dispatcher.subscribe(StartTracePerformanceAction::class.java)
                .observeOn(Schedulers.io())
                .subscribe(Consumer { handleStartTrace(it) })

        dispatcher.subscribe(StopTracePerformanceAction::class.java)
                .observeOn(Schedulers.io())
                .subscribe(Consumer { handleStopTrace(it) })
    }

    private fun handleStartTrace(action: StartTracePerformanceAction) {
        // Both handlers run on io threads and change the same LongSparseArray in place, since copy
        // keeps that instance, so the lock stops gets, puts and deletes from interleaving.
        synchronized(this) {
            val traceArray = state().traceMap
            if (traceArray[action.id] == null) {
                val trace = controller.startTrace(action.id, action.tag, action.hitCounter, action.attributes)
                traceArray.put(action.id, trace)
                setStateUnsafe(state().copy(traceArray))
            }
        }
    }

    private fun handleStopTrace(action: StopTracePerformanceAction) {
        synchronized(this) {
            val traceArray = state().traceMap
            for (id in action.id) {
                if (traceArray[id] == null) {
                    continue
                } else {
                    // Ids with no attribute entry are released with an empty map.
                    val attributes = action.attributes[id] ?: mapOf()
                    val tracing = controller.releaseTrace(traceArray[id], attributes)
                    if (tracing == null) {
                        traceArray.delete(id)
                    }
                }
            }
            setStateUnsafe(state().copy(traceArray))
        }
    }
}

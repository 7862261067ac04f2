package com.bq.camera3.camera.performance

import com.bq.camera3.flux.Action

/**
 * Action to start measuring for a photo event
 */
interface StartTracePerformanceAction : Action {
    /**
     * Key used to pair this start with later stop actions.
     */
    val id: Long
    val tag: String
    /**
     * Number of stop hits needed before the trace actually stops.
     */
    val hitCounter: Int
    val attributes: Map<String, String>
}

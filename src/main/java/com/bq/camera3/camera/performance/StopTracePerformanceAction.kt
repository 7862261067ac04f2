package com.bq.camera3.camera.performance

import com.bq.camera3.flux.Action

/**
 * Action to stop a trace counter by the provided id
 */
interface StopTracePerformanceAction : Action {
    /**
     * Several traces can be hit by one action; each id is handled independently.
     */
    val id: List<Long>
    /**
     * Per-id extra attributes added on that hit; a missing entry adds none.
     */
    val attributes: Map<Long, Map<String, String>>
}

/*
 * Declares a trace stop covering ids 1001 to 1004, the ids the open, camera-change and mode-change
 * start actions use.
 */
package com.bq.camera3.camera.performance.actions.camera

import com.bq.camera3.camera.performance.StopTracePerformanceAction

open class CameraOpenedPerformanceAction : StopTracePerformanceAction {
    override val id = listOf(1001L, 1002L, 1003L, 1004L)
    override val attributes = emptyMap<Long, Map<String, String>>()
}

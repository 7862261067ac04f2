package com.bq.camera3.camera.performance.actions

/**
 * Shared values for the performance trace actions.
 */
object PerformanceProperties {
    /**
     * Stop hits a trace needs before it really stops; one stop action ends it.
     */
    const val DEFAULT_HIT_COUNTER = 1
}

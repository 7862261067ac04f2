package com.bq.camera3.common.log

/**
 * Debugging flags for logging and other debugging capabilities.
 */
object DebugFlags {

    /**
     * When true, the log task is given to another scheduler before it runs.
     */
    val enabled = true
}

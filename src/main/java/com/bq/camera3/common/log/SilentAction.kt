package com.bq.camera3.common.log

import com.bq.camera3.flux.Action

/**
 * Marks actions that are not logged.
 */
interface SilentAction : Action

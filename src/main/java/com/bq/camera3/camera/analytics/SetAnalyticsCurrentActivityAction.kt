/*
 * Action asking the store to log the given activity as the current screen.
 */
package com.bq.camera3.camera.analytics

import android.app.Activity
import com.bq.camera3.flux.Action

data class SetAnalyticsCurrentActivityAction(
        val activity: Activity,
        val name: String
) : Action

/*
 * Action that sets a user property; a null value is passed through unchanged.
 */
package com.bq.camera3.camera.analytics

import com.bq.camera3.flux.Action

interface UserPropertyAnalyticsAction : Action {
    val propertyKey: String
    val propertyValue: String?
}

/*
 * Action that may carry a user id; a null id is ignored.
 */
package com.bq.camera3.camera.analytics

import com.bq.camera3.flux.Action

interface UserIdAnalyticsAction : Action {
    val userId: String?
}

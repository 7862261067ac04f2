/*
 * Analytics backend that sets the user id and user properties, logs named events with bundle
 * parameters, and logs screens.
 */
package com.bq.camera3.camera.analytics

import android.app.Activity
import android.os.Bundle

interface AnalyticsController {
    fun setUserId(userId: String)
    fun logEvent(name: String, info: Bundle)
    fun setUserProperty(propertyKey: String, value: String?)
    fun logScreen(activity: Activity, screenName: String)
}

/*
 * Implements AnalyticsController by passing each call straight to the FirebaseAnalytics instance
 * obtained from the given context at construction.
 */
package com.bq.camera3.camera.analytics

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

class FirebaseAnalyticsController(context: Context) : AnalyticsController {

    private val firebaseAnalytics: FirebaseAnalytics

    init {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context)
    }

    override fun logEvent(name: String, info: Bundle) {
        firebaseAnalytics.logEvent(name, info)
    }

    override fun setUserId(userId: String) {
        firebaseAnalytics.setUserId(userId)
    }

    override fun setUserProperty(propertyKey: String, value: String?) {
        firebaseAnalytics.setUserProperty(propertyKey, value)
    }

    /**
     * Passing null as the screen class override lets Firebase use the activity's own class name.
     */
    override fun logScreen(activity: Activity, screenName: String) {
        firebaseAnalytics.setCurrentScreen(activity, screenName, null)
    }
}

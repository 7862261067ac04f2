/*
 * Actions carrying an optional analytics event, sent unless shouldSendAnalyticsEvent returns
 * false.
 */
package com.bq.camera3.camera.analytics

import com.bq.camera3.flux.Action

interface AnalyticsAction : Action {

    val analyticsEvent: AnalyticsEvent?
    fun shouldSendAnalyticsEvent(): Boolean = true
}

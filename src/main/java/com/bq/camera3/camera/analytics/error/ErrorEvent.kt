/*
 * Builds the analytics event reported for an error: a fixed event name taken from the companion
 * value and a single "error_cause" parameter holding the given text.
 */
package com.bq.camera3.camera.analytics.error

import com.bq.camera3.camera.analytics.AnalyticsEvent

class ErrorEvent(cause: String): AnalyticsEvent {

    private val cause: String
    private val eventName: String
    private val properties: Map<String, Any> = mapOf("error_cause" to cause)

    init {
        this.cause = cause
        this.eventName = errorEventName
    }

    override val name get() = eventName
    override val params: Map<String, Any> get() = properties

    companion object {
        private var errorEventName = "error_event"
    }

}

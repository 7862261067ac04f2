/*
 * A named analytics event whose parameters become the logged bundle.
 */
package com.bq.camera3.camera.analytics

interface AnalyticsEvent {
    val name: String
    val params: Map<String, Any>
}

/*
 * Wraps one or more setting changes, keyed by setting class, as an action that also carries an
 * analytics event built from the same map.
 */
package com.bq.camera3.camera.settings

import com.bq.camera3.camera.analytics.AnalyticsAction
import com.bq.camera3.camera.analytics.AnalyticsEvent
import com.bq.camera3.camera.analytics.event.SettingModifiedEvent

data class ChangeSettingAction(val settingsMap: Map<Class<out Setting<*>>, Any>) : AnalyticsAction {
    companion object {

        @JvmStatic
        fun <T : Setting<V>, V> withValue(kind: Class<T>, value: Any): ChangeSettingAction {
            // A LinkedHashMap keeps insertion order; here it holds a single entry.
            val map = LinkedHashMap<Class<out Setting<*>>, Any>()
            map[kind] = value
            return ChangeSettingAction(map)
        }

        @JvmStatic
        fun withValues(settingsMap: Map<Class<out Setting<*>>, Any>): ChangeSettingAction {
            return ChangeSettingAction(settingsMap)
        }
    }

    /**
     * The event is created when the action is built, even if it is never sent.
     */
    override val analyticsEvent: AnalyticsEvent? = SettingModifiedEvent(settingsMap)

    /**
     * Sends only for single-setting changes whose class is listed in booleanSettingClasses, so a
     * two-entry map never sends.
     */
    override fun shouldSendAnalyticsEvent(): Boolean =
            settingsMap.size == 1 && SettingModifiedEvent.booleanSettingClasses.any { key -> settingsMap.containsKey(key) }
}

package com.bq.camera3.camera.analytics.event

import com.bq.camera3.camera.analytics.AnalyticsEvent
import com.bq.camera3.camera.settings.Setting
import com.bq.camera3.camera.settings.Settings
import com.bq.camera3.camera.settings.SimpleSetting

/**
 * Each key is a setting class, reported by its simple name rather than its full package path.
 */
open class SettingModifiedEvent(settingsMap: Map<Class<out Setting<*>>, Any>) : AnalyticsEvent {

    override val name: String = EVENT_NAME

    // Only a single boolean setting toggle is reported; anything else yields no params
    override val params: Map<String, Any> = if(settingsMap.size == 1 &&
        settingsMap.values.none { it !is Boolean }) {
        // The map holds the new value, so "from" is its negation; e.g. a switch turned on reports
        // from=false, to=true.
        val valueIsOn = settingsMap.values.first() as Boolean

        mapOf(
            "setting" to settingsMap.keys.first().simpleName,
            "from" to !valueIsOn,
            "to" to valueIsOn
        )
    } else {
        // An empty map still sends the event name, just without setting details.
        mapOf()
    }

    companion object {

        const val EVENT_NAME = "setting_modified"

        val booleanSettingClasses: List<Class<out SimpleSetting<Boolean>>> = listOf(
            Settings.SelfieIndicator::class.java,
            Settings.ScreenBrightness::class.java,
            Settings.EnableSounds::class.java,
            Settings.RecordWithoutInterruptions::class.java
        )

    }
}

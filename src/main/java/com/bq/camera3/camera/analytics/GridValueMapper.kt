package com.bq.camera3.camera.analytics

import com.bq.camera3.camera.settings.settingsvalues.CommonSettingsValues

/**
 * This mapper maps all possible [GridValues] to their respective analytics string keys.
 */
object GridValueMapper {
    /**
     * Exhaustive when: adding a GridValues entry fails compilation until it is mapped here.
     */
    fun toKey(settingValue: CommonSettingsValues.GridValues): String = when (settingValue) {
        CommonSettingsValues.GridValues.OFF -> OFF
        CommonSettingsValues.GridValues.GOLDEN_RATIO -> GOLDEN_RATIO
        CommonSettingsValues.GridValues.RULE_OF_THIRDS -> RULE_OF_THIRDS
    }

    const val OFF = "off"
    const val GOLDEN_RATIO = "golden_ratio"
    const val RULE_OF_THIRDS = "rule_of_thirds"
}

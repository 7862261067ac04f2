/*
 * Holds a snapshot of scene detection: whether it is ready, which scene is current, and a map from
 * Int keys to Float values. By default it is NOT_READY with scene NONE.
 */
package com.bq.camera3.camera.scenedetection

import com.infinix.bqcamera.R

data class SceneDetectionState(
        val status: SceneDetectionStatus = SceneDetectionStatus.NOT_READY,
        val currentScene: SceneType = SceneType.NONE,
        val sceneMap: MutableMap<Int, Float> = HashMap()
) {
    enum class SceneDetectionStatus {
        READY,
        NOT_READY
    }

    enum class SceneType(val index: Int, val nameResId: Int) {
        FLOWER(0, R.string.tool_tip_asd_flower),
        SUNSET(1, R.string.tool_tip_asd_sunset),
        OUTDOOR(2, R.string.tool_tip_asd_outdoor),
        FOOD(3, R.string.tool_tip_asd_food),
        PORTRAIT(4, R.string.tool_tip_asd_portrait),
        NIGHT(5, R.string.tool_tip_asd_night),
        DOCUMENT(6, R.string.tool_tip_asd_document),
        /**
         * NONE uses index -1, outside the 0–6 range of the detectable scenes, but still has its
         * own tooltip string.
         */
        NONE(-1, R.string.tool_tip_asd_none)
    }

}

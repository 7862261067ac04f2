/*
 * Collects the recording properties shared by the video analytics events. Each field is read from
 * the VideoConfig once during construction: flags become 1 or 0, enum settings become string
 * labels, and the byte size becomes megabytes. Subclasses call getBaseProperties and add their own
 * keys.
 */
package com.bq.camera3.camera.analytics.video

import com.bq.camera3.camera.analytics.GridValueMapper
import com.bq.camera3.camera.hardware.session.output.video.config.VideoConfig
import com.bq.camera3.camera.hardwarekeys.HardwareKey
import com.bq.camera3.camera.settings.settingsvalues.CommonSettingsValues
import com.bq.camera3.camera.settings.settingsvalues.PhotoSettingsValues
import com.bq.camera3.camera.settings.settingsvalues.VideoSettingsValues
import kotlin.math.pow

open class VideoRecordEvent(recordInfo : VideoConfig, sizeBytes : Long) {


    private val cameraType       = if(!recordInfo.audioEnabled) 1 else 0
    /**
     * The label helpers use no instance state, which is why they can be called from field
     * initializers before construction finishes.
     */
    private var videoQuality     = qualityLabel(recordInfo.quality)
    private val torchOn          = if(recordInfo.torch == VideoSettingsValues.VideoTorchValues.ON) 1 else 0
    private val microphoneOn     = if(recordInfo.microphone == VideoSettingsValues.VideoMicrophoneValues.ON) 1 else 0
    private val storage          = if(recordInfo.storage == PhotoSettingsValues.StorageValues.EXTERNAL) "sd" else "phone"
    private val volumeKeysFunction = volumeKeysLabel(recordInfo.volumeKeys)
    private val gridType         = GridValueMapper.toKey(recordInfo.grid)
    private var captureTrigger   = triggerLabel(recordInfo.hardwareKeys)
    private val videoStabilization = if(recordInfo.mirrored) 1 else 0
    private val duration         = recordInfo.bitRate
    /**
     * Divides by 1024² = 1,048,576, so 5,242,880 bytes gives 5.0; the result is a Double and is
     * not rounded.
     */
    private val sizeMb              = sizeBytes / 1024.0.pow(2.0)
    private val zoomStart        = recordInfo.zoomStep
    private val zoomEnd          = recordInfo.zoomLimit
    private val secureCamera     = if(recordInfo.stabilized) 1 else 0
    private val orientation      = recordInfo.maxDuration
    private val geolocation      = if(recordInfo.flag) 1 else 0

    /**
     * Reads the fields declared above; because Kotlin runs initializers in declaration order, this
     * map must stay below every field it uses.
     */
    private val baseProperties = mapOf(
            "camera_type" to cameraType,
            "video_quality" to videoQuality,
            "torch" to torchOn,
            "microphone" to microphoneOn,
            "volume_keys_function" to volumeKeysFunction,
            "video_stabilization" to videoStabilization,
            "duration" to duration,
            "storage" to storage,
            "geolocation" to geolocation,
            "taken_with_key" to captureTrigger,
            "size" to sizeMb,
            "orientation" to orientation,
            "secure_camera" to secureCamera,
            "zoom_level_start" to zoomStart,
            "zoom_level_end" to zoomEnd
    )

    /**
     * Returns the same map each call; subclasses merge it with map plus, leaving it unchanged.
     */
    protected fun getBaseProperties() = baseProperties

    /**
     * Only the three listed qualities get a resolution label; any other value reports "UNDEFINED".
     */
    fun qualityLabel(videoMode : CommonSettingsValues.VideoQualityValues) : String{
        return when(videoMode){
            CommonSettingsValues.VideoQualityValues.RES_4K -> "4K"
            CommonSettingsValues.VideoQualityValues.RES_1080P -> "1080P"
            CommonSettingsValues.VideoQualityValues.RES_720P -> "720P"
            else -> "UNDEFINED"
        }
    }

    /**
     * Any value other than the three listed falls through to "take_picture".
     */
    fun volumeKeysLabel(value: VideoSettingsValues.VolumeKeysVideoValues) : String{
        return when(value){
            VideoSettingsValues.VolumeKeysVideoValues.START_VIDEO -> "start_video"
            VideoSettingsValues.VolumeKeysVideoValues.ZOOM -> "zoom"
            VideoSettingsValues.VolumeKeysVideoValues.VOLUME -> "volume"
            else -> "take_picture"
        }
    }

    /**
     * CAMERA_KEY is reported as "fingerprint" and VOLUME_KEY as "volume_key"; any other key is
     * reported as "shutter_button".
     */
    fun triggerLabel(value: HardwareKey) : String{
        return when(value){
            HardwareKey.CAMERA_KEY -> "fingerprint"
            HardwareKey.VOLUME_KEY -> "volume_key"
            else -> "shutter_button"
        }
    }

}

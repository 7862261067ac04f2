/*
 * Wraps stored photo data as the action that ends a photo performance measurement and picks its
 * analytics event. The event is fixed once at construction from the capture result and output
 * format. Sending is gated separately on format, capture type and the burst flag.
 */
package com.bq.camera3.camera.hardware.session.output.photo

import com.bq.camera3.camera.hardware.session.output.photo.model.CaptureType
import com.bq.camera3.camera.hardware.session.output.photo.model.OutputFormat
import com.bq.camera3.camera.analytics.AnalyticsEvent
import com.bq.camera3.camera.analytics.photo.FullPhotoEvent
import com.bq.camera3.camera.analytics.photo.PanoramaEvent
import com.bq.camera3.camera.performance.actions.photo.TakePhotoPerformanceStopAction
import com.bq.camera3.camera.storage.PhotoData

class PhotoAvailableAction (val photoStorageInfo: PhotoData) : TakePhotoPerformanceStopAction(photoStorageInfo) {

    override fun shouldSendAnalyticsEvent(): Boolean {
        return shouldSendPhotoAnalyticsEvent()
    }

    override val analyticsEvent: AnalyticsEvent? = chooseAnalyticsEvent()

    /**
     * Only JPEG, YUV or DNG output qualifies, and only when it is neither a snapshot nor a burst;
     * a PANORAMA format therefore never sends.
     */
    private fun shouldSendPhotoAnalyticsEvent() =
            (photoStorageInfo.outputFormat == OutputFormat.JPEG
                    || photoStorageInfo.outputFormat == OutputFormat.YUV
                    || photoStorageInfo.outputFormat == OutputFormat.DNG)
                    && photoStorageInfo.captureInfo.photoCaptureType != CaptureType.SNAPSHOT
                    && !photoStorageInfo.captureInfo.isBurst

    override fun toString(): String = "PhotoAvailableAction{" +
            "photoStorageInfo=" + photoStorageInfo +
            '}'

    private fun chooseAnalyticsEvent(): AnalyticsEvent? {
        if (photoStorageInfo.captureResult == null) return null

        when(photoStorageInfo.outputFormat) {
            OutputFormat.BURST      -> return null
            OutputFormat.PANORAMA   -> return PanoramaEvent(photoStorageInfo.captureInfo)
            else -> {}
        }
        // Every format other than BURST or PANORAMA gets a full photo event; the non-null
        // assertion holds because of the null check above.
        return FullPhotoEvent(photoStorageInfo.captureInfo, photoStorageInfo.captureResult!!)
    }
}

/*
 * Builds the full description for a stored photo by creating one mode-specific descriptor in init
 * and appending the app version name and firmware build id. init and describe() switch on the same
 * photoMode, so the descriptor that describe() dereferences with !! is the one init created; any
 * other mode yields "Wrong camera mode". Descriptors are built eagerly, so their work runs when
 * this formatter is constructed.
 */
package com.bq.camera3.camera.storage

import android.content.Context
import android.content.pm.PackageManager
import com.bq.camera3.camera.hardware.session.output.CameraMode
import com.bq.camera3.util.DeviceUtils
import timber.log.Timber

internal class StorageNameFormatter(photoStorageInfo: PhotoData, context: Context) {

    private val photoMode: CameraMode = photoStorageInfo.captureInfo.photoMode
    private var captureDescriptor: CaptureDescriptor? = null
    private var portraitDescriptor: PhotoLabel? = null
    private var beautyDescriptor: FaceBeautyDescriptor? = null
    private var versionName: String? = null
    private val firmwareVersion: String

    init {
        when (photoMode) {
            CameraMode.PHOTO_MANUAL, CameraMode.PHOTO_AUTO ->
                captureDescriptor = CaptureDescriptor(photoStorageInfo, context)
            CameraMode.PORTRAIT ->
                portraitDescriptor = PhotoLabel(photoStorageInfo)
            CameraMode.PHOTO_BEAUTY ->
                beautyDescriptor = FaceBeautyDescriptor(photoStorageInfo)
            else -> {
            }
        }
        // If the package lookup fails, the warning is logged and versionName stays null, which
        // String.format prints as null.
        try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            versionName = packageInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            Timber.w(e, "Something went wrong retrieving version name")
        }
        firmwareVersion = DeviceUtils.getBuildDisplayId()
    }

    fun describe(): String {
        return when (photoMode) {
            // The three parts are joined by single spaces, for example "A EC_0" followed by the
            // version name and the build id.
            CameraMode.PHOTO_AUTO, CameraMode.PHOTO_MANUAL ->
                String.format("%s %s %s", captureDescriptor!!.describe(), versionName, firmwareVersion)
            CameraMode.PORTRAIT ->
                String.format("%s %s %s", portraitDescriptor!!.build(), versionName, firmwareVersion)
            CameraMode.PHOTO_BEAUTY ->
                String.format("%s %s %s", beautyDescriptor!!.describe(), versionName, firmwareVersion)
            else -> "Wrong camera mode"
        }
    }
}

/*
 * Ties a perflock to the app lifecycle: it is acquired on create or resume and released on pause,
 * stop or destroy. This happens only on devices whose profile sets calibration.sizeOverride. The
 * enabled flag prevents a second acquire or release and changes only when PerflockManager reports
 * success. After a failed attempt the flag is unchanged, so the next matching lifecycle event
 * tries again.
 */
package com.bq.camera3.camera.hardware.perflock

import com.bq.camera3.camera.app.LifeCycleAction
import com.bq.camera3.flux.Store
import com.bq.camera3.flux.StoreProperties
import com.bq.camera3.util.DeviceUtils
import timber.log.Timber
import io.reactivex.functions.Consumer

class PerflockStore : Store<PerflockState>() {

    override fun properties(): StoreProperties = StoreProperties(0, false)

    override fun init() {
        // The device check runs once at init. On other devices nothing subscribes, so the state
        // stays disabled.
        if (DeviceUtils.getDeviceProfile().calibration.sizeOverride) {
            dispatcher.subscribe(LifeCycleAction::class.java, Consumer { lifeCycleAction ->
                when (lifeCycleAction.event) {
                    // Because ON_CREATE is followed by ON_RESUME, the enabled check skips the
                    // second acquire when the first succeeded.
                    LifeCycleAction.Event.ON_CREATE, LifeCycleAction.Event.ON_RESUME ->
                        if (!state().enabled) {
                            perfLockAcquire()
                        }
                    LifeCycleAction.Event.ON_PAUSE,
                    LifeCycleAction.Event.ON_STOP,
                    LifeCycleAction.Event.ON_DESTROY ->
                        if (state().enabled) {
                            perfLockRelease()
                        }
                    else -> {
                    }
                }
            })
        }
    }

    private fun perfLockAcquire() {
        val calibrationConfig = DeviceUtils.getDeviceProfile().calibration
        // Opcode/value pairs passed to BoostFramework.perfLockAcquire
        val params = intArrayOf(
                0x40400000, 1,
                0x41000000, calibrationConfig.pixelAlignment,
                0x41000100, calibrationConfig.pixelAlignment,
                0x40800000, calibrationConfig.width,
                0x40800010, calibrationConfig.width,
                0x40800020, calibrationConfig.width,
                0x40800030, calibrationConfig.width,
                0x40800100, calibrationConfig.height,
                0x40800110, calibrationConfig.height,
                0x40800120, calibrationConfig.height,
                0x40800130, calibrationConfig.height
        )

        val result = PerflockManager.getInstance().acquirePerflock(0, params)
        // State changes only on success, so a failed acquire leaves enabled false for a later
        // retry.
        if (result) {
            setState(PerflockState(true))
            Timber.v("Perflock acquired: %s cores per cluster with frequencies %sMHz and %sMHz",
                  calibrationConfig.pixelAlignment,
                  calibrationConfig.width,
                  calibrationConfig.height)
        }
    }

    private fun perfLockRelease() {
        val result = PerflockManager.getInstance().releasePerflock()
        // On failure, enabled stays true, so a later pause, stop or destroy tries the release
        // again.
        if (result) {
            setState(PerflockState(false))
            Timber.v("Perflock released!")
        }
    }
}

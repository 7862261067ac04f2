package com.bq.camera3.camera.hardware.session

import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.params.InputConfiguration
import android.hardware.camera2.params.OutputConfiguration
import android.os.Handler
import java.lang.reflect.Method

// CameraDevice.createCustomCaptureSession is not public API, so it is looked up reflectively on first use
val createCustomCaptureSessionMethod: Method by lazy {
    // The lazy value is resolved once per process; a missing method throws here on first access,
    // then inside the try below.
    val clazz = CameraDevice::class.java
    clazz.getDeclaredMethod(
            "createCustomCaptureSession",
            InputConfiguration::class.java,
            Class.forName("java.util.List"),
            Int::class.java,
            CameraCaptureSession.StateCallback::class.java,
            Handler::class.java)
}

/**
 * Wraps the hidden CameraDevice method so callers can pass a session type; configuration and
 * handler may be null and are forwarded unchanged to the invoked method.
 */
fun CameraDevice.createCustomCaptureSession(
          configuration: InputConfiguration?,
          outputs : List<OutputConfiguration>,
          sessionType : Int,
          callback: CameraCaptureSession.StateCallback,
          handler : Handler?) {
    try {
        val res = createCustomCaptureSessionMethod
        // Kotlin hands the list as a java.util.List, which matches the List parameter type used in
        // the lookup above.
        res.invoke(this, configuration, outputs, sessionType, callback, handler)
    } catch (ex : Exception) {
        // Rethrow the error raised by the invoked method rather than the reflection wrapper
        throw ex.cause ?: ex
    }
}

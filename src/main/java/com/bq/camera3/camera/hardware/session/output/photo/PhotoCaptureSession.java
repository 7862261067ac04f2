/*
 * Capture session contract: capture reports through a callback that has a success path and a
 * Throwable error path.
 */
package com.bq.camera3.camera.hardware.session.output.photo;

public interface PhotoCaptureSession {

    void capture(CaptureCallback captureCallback, CaptureInfo captureInfo);

    void release();

    void stop();

    interface CaptureCallback {
        void onSuccess();

        void onError(Throwable error);
    }
}

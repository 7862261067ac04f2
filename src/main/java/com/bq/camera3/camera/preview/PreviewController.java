/*
 * PreviewController is the set of preview operations PreviewStore delegates to. Surface,
 * buffer-size, mode and camera-id callbacks take the current PreviewState and return the next one.
 * Session refreshes, 3A triggers and the capture-result stream act outside that state.
 */
package com.bq.camera3.camera.preview;

import android.graphics.SurfaceTexture;
import android.hardware.camera2.TotalCaptureResult;
import android.util.Size;

import io.reactivex.Flowable;

import com.bq.camera3.camera.hardware.focusandexposure.Request3aTriggerAction;

public interface PreviewController {

    PreviewState onSurfaceDestroyed(PreviewState state);

    void onSessionOpened();

    PreviewState onSurfaceReady(PreviewState state, SurfaceTexture surfaceTexture);

    Flowable<TotalCaptureResult> getPreviewFramesFlowable();

    PreviewState onBufferSizeCalculated(PreviewState previewState, Size size);

    void onTriggerAction(Request3aTriggerAction.TriggerType triggerType);

    PreviewState onModeChanged(PreviewState state);

    PreviewState onCameraIdChanged(PreviewState state);
}

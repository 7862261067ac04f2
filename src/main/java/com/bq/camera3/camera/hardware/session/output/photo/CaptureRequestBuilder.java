package com.bq.camera3.camera.hardware.session.output.photo;

import android.media.ImageReader;
import android.util.Size;
import android.view.Surface;

import com.bq.camera3.camera.tuning.TuningConfiguration;

import java.util.List;

/**
 * The apply and set methods take a PhotoState and return one, so callers should use the returned
 * state.
 */
public interface CaptureRequestBuilder {

    void setInputKeys(List<String> inputKeys);

    ImageReader getImageReader();

    void setLongKey(String key, Long value);

    void setPictureSize(Size size);

    PhotoState applyFlashMode(PhotoState state);

    PhotoState applyFocusMode(PhotoState state);

    PhotoState applyExposure(PhotoState state);

    PhotoState applyWhiteBalance(PhotoState state);

    PhotoState applyNoiseReduction(PhotoState state);

    PhotoState applyEdgeMode(PhotoState state);

    PhotoState applyToneMap(PhotoState state);

    PhotoState applyJpegSettings(PhotoState state);

    PhotoState applyZoom(PhotoState state);

    PhotoState setFaceDetectionMode(PhotoState state, com.google.c.m faceDetectionMode);

    PhotoState setFaceDetectionEnabled(PhotoState state, boolean faceDetectionEnabled);

    PhotoState setSensitivity(PhotoState state, int sensitivity);

    PhotoState applyTuning(PhotoState state, TuningConfiguration tuningConfig);

    boolean requiresFlash(PhotoState state);

    boolean requiresPrecapture(PhotoState state);

    boolean requiresReprocessing(PhotoState state);

    boolean requiresRawCapture(PhotoState state);

    PhotoState setStatus(PhotoState state, PhotoState.PhotoStatus status);

    PhotoState addPreviewSurface(PhotoState state, Surface previewSurface);

    PhotoState applyStabilization(PhotoState state);

    PhotoState applySceneMode(PhotoState state);

    PhotoState applyOrientation(PhotoState state);

    boolean isZslSupported();

    boolean isReprocessingSupported();

    /**
     * Returns a TakePhotoParams adjusted from the photo state and the battery flag.
     */
    TakePhotoParams updateTakePhotoParams(
            TakePhotoParams takePhotoParams,
            PhotoState photoState,
            boolean isLowBattery);

    PhotoState setPendingStatus(
            PhotoState photoState,
            PhotoState.PhotoStatus status);

    PhotoState setBurstEnabled(PhotoState photoState, boolean enabled);

    PhotoState buildRequest(PhotoState photoState);

    PhotoState applyTakePhotoAction(
            PhotoState photoState,
            TakePhotoAction action);
}

/*
 * Declares the photo-capture operations as an interface with no default bodies, so every behaviour
 * comes from an implementation. Most operations take the current PhotoState plus at most one other
 * argument and return a PhotoState. The boolean queries read a PhotoState or nothing, and the void
 * setters take plain configuration values.
 */
package com.bq.camera3.camera.hardware.session.output.photo;

import android.media.ImageReader;
import android.util.Size;
import android.view.Surface;

import com.bq.camera3.camera.tuning.TuningConfiguration;

import java.util.List;

public interface CaptureRequestBuilder {

    PhotoState takePhoto(PhotoState state, TakePhotoAction action);

    PhotoState stopPhoto(PhotoState state);

    PhotoState configure(PhotoState state);

    /**
     * Unlike the state-passing methods, this returns an ImageReader directly and takes no
     * PhotoState.
     */
    ImageReader createCaptureReader();

    PhotoState releasePipeline(PhotoState state);

    PhotoState releaseWithState(PhotoState state, PhotoState.PhotoStatus status);

    PhotoState setState(PhotoState state, PhotoState.PhotoStatus status);

    PhotoState reset(PhotoState state);

    PhotoState flush(PhotoState state);

    PhotoState createImageWriter(PhotoState state, Surface surface);

    PhotoState abort(PhotoState state);

    PhotoState resume(PhotoState state);

    PhotoState enableMicrovideo(PhotoState state);

    PhotoState setMicrovideoState(PhotoState state, int microvideoState);

    PhotoState setAutoHdrReady(PhotoState state, boolean autoHdrReady);

    PhotoState setQuickShot(PhotoState state, boolean quickshot);

    PhotoState disableMicrovideo(PhotoState state);

    PhotoState setTuning(PhotoState state, TuningConfiguration tuning);

    PhotoState clearFlag(PhotoState state);

    /**
     * Every TakePhotoParams field is final, so any change to the params must come back as a
     * different instance; callers should use the returned value rather than the argument.
     */
    TakePhotoParams resolveCaptureType(TakePhotoParams params, PhotoState state, boolean microvideo);

    boolean isFrontCameraSelected();

    boolean shouldUsePhotoSolid(PhotoState state);

    boolean canTakeMicrovideo(PhotoState state);

    boolean shouldUseDng(PhotoState state);

    boolean shouldUseHdr(PhotoState state);

    boolean isFrontCamera();

    PhotoState startMicrovideo(PhotoState state);

    PhotoState stopMicrovideo(PhotoState state);

    void setMicrovideoParam(String fps, Long microvideoSize);

    void setTags(List<String> tags);

    void setPreviewSize(Size previewSize);

    PhotoState markTransient(PhotoState state);

    PhotoState setLocation(PhotoState state, com.google.zxing.Result location);
}

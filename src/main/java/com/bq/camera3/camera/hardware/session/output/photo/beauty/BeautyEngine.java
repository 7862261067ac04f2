/*
 * Contract for a beauty-filter engine: it builds ImageReaders that feed either a shared image
 * matcher or a caller's deque, moves a BeautyState through initialize and release, takes the three
 * beauty strength settings, and processes single frames under a lock exposed by getLock.
 */
package com.bq.camera3.camera.hardware.session.output.photo.beauty;

import android.media.Image;
import android.media.ImageReader;
import android.util.Size;

import com.bq.camera3.camera.settings.settingsvalues.PhotoSettingsValues;

import java.util.concurrent.BlockingDeque;

public interface BeautyEngine {

    ImageReader createReader(String cameraId, Size size);

    ImageReader createQueueReader(BlockingDeque<Image> images, Size size);

    BeautyState initialize(BeautyState previous);

    BeautyState release(BeautyState state);

    Object getLock();

    void setSkinWhitening(PhotoSettingsValues.SkinWhiteningValues skinWhitening);

    void setFaceSlender(PhotoSettingsValues.FaceSlenderValues faceSlender);

    void setEyeEnlargement(PhotoSettingsValues.EyeEnlargementValues eyeEnlargement);

    void processFrame(Image image);
}

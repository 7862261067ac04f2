/*
 * Bundles seven capture collaborators into one object: the camera, photo, settings, rotation and
 * zoom stores, the capture settings mapper and the photo capture lens. LuckyShotCapture receives
 * this object as a single constructor argument. Each collaborator is assigned once in the
 * constructor and kept in a final field, so the set cannot change after construction.
 */
package com.bq.camera3.camera.hardware.session.output.photo.capture;

import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoStore;
import com.bq.camera3.camera.preview.zoom.ZoomStore;
import com.bq.camera3.camera.rotation.RotationStore;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.settings.capture.CaptureSettingsMapper;
import com.bq.camera3.camera.settings.capture.PhotoCaptureLens;

/**
 * Groups the stores and helpers a capture handler depends on.
 */

public class CaptureHandlerDependencies {
    private final CameraStore cameraStore;
    private final PhotoStore photoStore;
    private final SettingsStore settingsStore;
    private final RotationStore rotationStore;
    private final ZoomStore zoomStore;
    private final CaptureSettingsMapper captureSettingsMapper;
    private final PhotoCaptureLens photoCaptureLens;

    /**
     * Stores each argument as given, with no null checks, so a null argument is simply held as
     * null.
     */
    public CaptureHandlerDependencies(final CameraStore cameraStore, final PhotoStore photoStore,
                                      final SettingsStore settingsStore, final RotationStore rotationStore,
                                      final ZoomStore zoomStore, final CaptureSettingsMapper captureSettingsMapper,
                                      final PhotoCaptureLens photoCaptureLens) {
        this.cameraStore = cameraStore;
        this.photoStore = photoStore;
        this.settingsStore = settingsStore;
        this.rotationStore = rotationStore;
        this.zoomStore = zoomStore;
        this.captureSettingsMapper = captureSettingsMapper;
        this.photoCaptureLens = photoCaptureLens;
    }
}

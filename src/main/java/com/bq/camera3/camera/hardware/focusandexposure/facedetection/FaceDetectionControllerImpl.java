/*
 * Converts the faces reported in a camera frame into face regions for the store. detectFaces first
 * checks that the preview rectangle, the sensor crop rectangle and the camera capabilities are
 * known. It then either emits empty lists to clear faces still on screen, or uses mapFaces to map
 * each face scoring at least 50 from sensor coordinates into preview coordinates. The same
 * FaceRegionsResult, scratch Rects and detectedFaces list are reused on every call, so the next
 * call overwrites a returned result. When the bokeh store is READY or single-camera bokeh is on,
 * the raw sensor bounds of those faces are returned as well.
 */
package com.bq.camera3.camera.hardware.focusandexposure.facedetection;

import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.camera2.params.Face;

import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.bokeh.BokehDualCameraState;
import com.bq.camera3.camera.hardware.bokeh.BokehDualCameraStore;
import com.bq.camera3.camera.hardware.focusandexposure.common3a.FaceRegionsResult;
import com.bq.camera3.camera.hardware.focusandexposure.common3a.MeteringHelper;
import com.bq.camera3.camera.hardware.focusandexposure.common3a.ThreeAStore;
import com.bq.camera3.camera.hardware.session.output.CameraMode;
import com.bq.camera3.camera.settings.Settings;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.util.ViewAnimations.AspectRatio;

import java.util.ArrayList;

public class FaceDetectionControllerImpl implements FaceDetectionController {

    private final CameraStore cameraStore;
    private final ThreeAStore threeAStore;
    private final SettingsStore settingsStore;
    private final BokehDualCameraStore bokehStore;

    /**
     * Scratch rectangles reused for every face and every call. faceRect is copied into a new RectF
     * before it is stored, and cropRect is reloaded from the sensor crop at the start of each
     * mapping.
     */
    private Rect faceRect = new Rect();
    private Rect cropRect = new Rect();

    /**
     * Face edges scaled into preview units but not yet rotated. They carry values from the scaling
     * step to the orientation switch within one loop pass.
     */
    private int faceLeft;
    private int faceRight;
    private int faceTop;
    private int faceBottom;

    /**
     * Reused by mapFaces and cleared at its start. detectFaces copies it, so the lists it hands
     * out are never this one.
     */
    private ArrayList<FaceDetected> detectedFaces;
    /**
     * Single result instance that each detectFaces call resets and refills.
     */
    private FaceRegionsResult result;

    FaceDetectionControllerImpl(ThreeAStore threeAStore, CameraStore cameraStore,
                                SettingsStore settingsStore,
                                BokehDualCameraStore bokehStore) {
        this.threeAStore = threeAStore;
        this.cameraStore = cameraStore;
        this.settingsStore = settingsStore;
        this.bokehStore = bokehStore;
        result = new FaceRegionsResult();
    }

    @Override
    public FaceRegionsResult detectFaces(FaceDetectionState currentState,
                                         Face[] faceBlocks) {
        // Clears the shared result so that nothing from the previous frame is carried into this
        // one.
        result.reset();
        ArrayList<Rect> bokehFacesDetected;
        ArrayList<FaceDetected> facesDetected;

        // Without the preview and crop rectangles or any capabilities there is nothing to scale
        // against, so the freshly reset result is returned as is.
        if (threeAStore.state().previewContainerRect == null
                || threeAStore.state().cameraSensorCropRect == null
                || cameraStore.state().capabilities.isEmpty()) {
            return result;
        }

        if (faceBlocks == null || faceBlocks.length == 0
                || currentState.status == FaceDetectionState.FaceDetectionStatus.DISABLED) {
            // Empty lists are set only when faces are currently held, so the store replaces them
            // and the overlay clears. Otherwise the result fields stay as reset left them.
            if (!currentState.faces.isEmpty()) {
                facesDetected = new ArrayList<>();
                result.faces = facesDetected;

                if (bokehStore.state().status == BokehDualCameraState.Status.READY || settingsStore.isSingleCamBokehMode()) {
                    bokehFacesDetected = new ArrayList<>();
                    result.bokehFaces = bokehFacesDetected;
                }
            }
        } else {
            boolean isFrontFacing = cameraStore.getCurrentCapabilities().isFrontFacing();
            int sensorOrientation = cameraStore.getCurrentCapabilities().getSensorOrientation();
            Rect sensorRect = threeAStore.state().cameraSensorCropRect;
            Rect previewRect = threeAStore.state().previewContainerRect;

            // Copied into a new list because mapFaces returns its reused detectedFaces list, which
            // the next call clears.
            facesDetected = new ArrayList<>(mapFaces(faceBlocks, isFrontFacing,
                    sensorOrientation, sensorRect, previewRect));
            result.faces = facesDetected;

            if (bokehStore.state().status == BokehDualCameraState.Status.READY || settingsStore.isSingleCamBokehMode()) {
                bokehFacesDetected = new ArrayList<>();
                // Bokeh regions keep the sensor-coordinate bounds unmapped and use the same score
                // cut-off of 50 as mapFaces.
                for (Face face : faceBlocks) {
                    if (face.getScore() >= 50) {
                        bokehFacesDetected.add(face.getBounds());
                    }
                }
                result.bokehFaces = bokehFacesDetected;
            }
        }

        return result;
    }

    // Maps face bounds from sensor coordinates into preview coordinates.
    private ArrayList<FaceDetected> mapFaces(Face[] faceBlocks,
                                            boolean isFrontFacing, int sensorOrientation,
                                            Rect sensorRect, Rect previewRect) {

        if (detectedFaces == null) {
            detectedFaces = new ArrayList<>();
        } else {
            detectedFaces.clear();
        }

        if (faceBlocks == null || previewRect == null || sensorRect == null) {
            return detectedFaces;
        }

        float horizontalScale;
        float verticalScale;

        // The ratio adjustment below works on this scratch copy, not on the rectangle held in the
        // 3A state.
        cropRect.set(sensorRect);

        float previewRectSinceWidthToHeightRatio;

        // Height over width of the preview, e.g. 1440/1080 ≈ 1.33. It is passed to the four-three
        // adjustment, which runs only in PHOTO_AUTO mode.
        previewRectSinceWidthToHeightRatio = (float) previewRect.height() / previewRect.width();


        if (settingsStore.match(Settings.CameraMode.class, CameraMode.PHOTO_AUTO)) {
            MeteringHelper.adjustRectToRatio(AspectRatio.RATIO_FOUR_THREE, cropRect, previewRectSinceWidthToHeightRatio);
        }


        // The sensor width is scaled to the preview height and the sensor height to the preview
        // width, because the rotation switch swaps the axes at 90 and 270 degrees. Example without
        // the PHOTO_AUTO adjustment: a 4000x3000 crop at the origin and a 1080x1440 preview give
        // 1440/4000 = 0.36 and 1080/3000 = 0.36.
        horizontalScale = (float) previewRect.height() / (cropRect.width());
        verticalScale = (float) previewRect.width() / (cropRect.height());

        for (Face face : faceBlocks) {
            // Faces scoring under 50 are skipped. An orientation other than 0, 90, 180 or 270
            // matches no case and leaves faceRect empty from setEmpty.
            if (face.getScore() < 50) {
                continue;
            }
            faceRect.setEmpty();

            // Continuing the example, bounds of 1000..2000 horizontally and 500..1500 vertically
            // give faceLeft 360, faceRight 720, faceTop 180 and faceBottom 540.
            faceLeft = Math.round((face.getBounds().left - cropRect.left) * horizontalScale);
            faceRight = Math.round((face.getBounds().right - cropRect.left) * horizontalScale);
            faceTop = Math.round((face.getBounds().top - cropRect.top) * verticalScale);
            faceBottom = Math.round((face.getBounds().bottom - cropRect.top) * verticalScale);

            switch (sensorOrientation) {
                case 90:
                    // At 90 degrees, with previewRect.right at 1080, the example becomes left 540,
                    // top 360, right 900, bottom 720.
                    faceRect.set(previewRect.right - faceBottom,
                            faceLeft,
                            previewRect.right - faceTop,
                            faceRight);
                    break;
                case 180:
                    faceRect.set(previewRect.right - faceRight,
                            previewRect.bottom - faceBottom,
                            previewRect.right - faceLeft,
                            previewRect.bottom - faceTop);

                    break;
                case 270:
                    faceRect.set(faceTop,
                            previewRect.bottom - faceRight,
                            faceBottom,
                            previewRect.bottom - faceLeft);
                    break;
                case 0:
                    faceRect.set(faceLeft,
                            faceTop,
                            faceRight,
                            faceBottom);
            }

            // Front cameras are mirrored about previewRect.right, so the example's 540..900
            // becomes 180..540. mirroredLeft is taken before right is overwritten because it needs
            // the old right.
            if (isFrontFacing) {
                int mirroredLeft = previewRect.right - faceRect.right;
                faceRect.right = previewRect.right - faceRect.left;
                faceRect.left = mirroredLeft;
            }

            detectedFaces.add(new FaceDetected(new RectF(faceRect), face.getScore()));
        }
        return detectedFaces;
    }
}

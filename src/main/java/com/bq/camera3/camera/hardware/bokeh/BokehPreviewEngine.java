/*
 * Drives the dual-camera bokeh preview. enable reads the main camera's capabilities and the master
 * preview reader size, fits the sensor active arrays to the preview ratio, and initialises the
 * native preview engine; disable stops it. processFrames takes paired master and slave preview
 * Images, copies them into pooled memory blocks, runs the native processing, and pushes either the
 * processed output or the untouched master frame to the preview YUV processor. The `inactive` flag
 * gates frame handling. Native init, stop and per-frame processing are serialized on `lock`, so
 * enable must succeed before frames are processed.
 */
package com.bq.camera3.camera.hardware.bokeh;

import android.graphics.PointF;
import android.graphics.Rect;
import android.media.Image;
import android.util.Size;

import com.bq.camera3.camera.hardware.CameraCapabilities;
import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.dualcamera.DualCameraStore;
import com.bq.camera3.camera.hardware.focusandexposure.common3a.MeteringHelper;
import com.bq.camera3.camera.hardware.focusandexposure.common3a.ThreeAStore;
import com.bq.camera3.camera.hardware.session.output.photo.ManagedRefUtil;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoState;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoStore;
import com.bq.camera3.camera.opengl.SurfaceTextureBinder;
import com.bq.camera3.camera.preview.PreviewStore;
import com.bq.camera3.camera.settings.Settings;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.config.DeviceConfig;
import com.bq.camera3.util.DeviceUtils;
import com.bq.camera3.util.RectAreaComparators;
import com.bq.ralrator.memory.MemoryBlock;
import com.bq.ralrator.memory.PoolHolder;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import static com.bq.camera3.camera.hardware.session.output.photo.bokeh.BokehDualCameraJniInterface.initBokehPreviewEngine;
import static com.bq.camera3.camera.hardware.session.output.photo.bokeh.BokehDualCameraJniInterface.processPreviewFrame;
import static com.bq.camera3.camera.hardware.session.output.photo.bokeh.BokehDualCameraJniInterface.setBokehBlurLevel;
import static com.bq.camera3.camera.hardware.session.output.photo.bokeh.BokehDualCameraJniInterface.setBokehPreviewFaceData;
import static com.bq.camera3.camera.hardware.session.output.photo.bokeh.BokehDualCameraJniInterface.setBokehPreviewFocusPoint;
import static com.bq.camera3.camera.hardware.session.output.photo.bokeh.BokehDualCameraJniInterface.stopBokehPreviewEngine;
import static com.bq.camera3.util.ViewAnimations.AspectRatio.RATIO_FOUR_THREE;
import static com.bq.camera3.util.BitmapUtils.imageToBufferAndClose;

public class BokehPreviewEngine implements BokehController {

    /**
     * Serializes native engine init, stop and per-frame processing. getLock exposes it so that
     * other code can synchronize on the same object.
     */
    private final Object lock = new Object();
    private final PreviewStore previewStore;
    private final CameraStore cameraStore;
    private final dagger.Lazy<PhotoStore> photoStore;
    private final ThreeAStore threeAStore;
    private final DualCameraStore dualCameraStore;
    private final SettingsStore settingsStore;

    /**
     * Starts true, so frames are dropped until enable succeeds. It is checked again inside the
     * lock and before publishing, so a disable that happens mid-frame stops the output.
     */
    private final AtomicBoolean inactive = new AtomicBoolean(true);

    private final DeviceConfig cameraConfig;

    /**
     * Memory blocks referenced during one processFrames call. They are all released and the list
     * cleared in that call's finally block. enable creates the list only when the device profile
     * enables the preview engine.
     */
    private List<MemoryBlock> frameBuffers;
    private int sensorOrientation = -1;
    private Size previewSize;
    /**
     * A rectangle covering the whole preview, used as the target space when scaling face
     * rectangles. It is null outside enable/disable, and setFaceRects checks for that.
     */
    private Rect cropRegion;

    public BokehPreviewEngine(PreviewStore previewStore, CameraStore cameraStore, dagger.Lazy<PhotoStore> photoStore,
            ThreeAStore threeAStore, DualCameraStore dualCameraStore, SettingsStore settingsStore) {
        this.previewStore = previewStore;
        this.cameraStore = cameraStore;
        this.photoStore = photoStore;
        this.threeAStore = threeAStore;
        this.dualCameraStore = dualCameraStore;
        this.settingsStore = settingsStore;

        this.cameraConfig = DeviceUtils.getDeviceProfile();
    }

    /**
     * If the state is already READY, the old state is returned unchanged. If the main camera's
     * capabilities are missing, the old state is also returned and `inactive` stays true.
     */
    @Override public BokehDualCameraState enable(BokehDualCameraState old) {
        if (old.status == BokehDualCameraState.Status.READY) {
            timber.log.Timber.d("Dual bokeh engine is already initialized");
            return old;
        }

        final CameraCapabilities master = cameraStore.state().capabilities.get(cameraConfig.calibration.mainCameraId);
        if (master == null) return old;

        sensorOrientation = master.getSensorOrientation();
        // The preview size comes from the master preview image reader, so that reader must exist
        // before enable is called.
        previewSize = new Size(dualCameraStore.state().imageReaderMasterPreview.getWidth(), dualCameraStore.state().imageReaderMasterPreview.getHeight());

        cropRegion = MeteringHelper.toRect(previewSize);

        // A copy of the active array is adjusted to the preview's width-to-height ratio, so the
        // reported sensor size is left untouched. For example, a 1440x1080 preview passes a ratio
        // of 1.333.
        final Rect masterCropArea = new Rect(master.getActiveArraySize());
        MeteringHelper.adjustRectToRatio(RATIO_FOUR_THREE, masterCropArea, (float) previewSize.getWidth() / previewSize.getHeight());

        BokehDualCameraState state = new BokehDualCameraState(old);

        // retCode starts at 0, so when the device profile disables the preview engine the state
        // still becomes READY without any native initialisation.
        int retCode = 0;
        if (DeviceUtils.getDeviceProfile().lens.isPreviewEngineEnabled()) {

            if (frameBuffers == null) {
                frameBuffers = new ArrayList<>();
            }

            final CameraCapabilities slave = cameraStore.state().capabilities.get(cameraConfig.calibration.auxCameraId);
            final Rect slaveCropArea = new Rect(slave.getActiveArraySize());
            MeteringHelper.adjustRectToRatio(RATIO_FOUR_THREE, slaveCropArea, (float) previewSize.getWidth() / previewSize.getHeight());

            // Initialisation is done under the lock so that it cannot overlap a frame being
            // processed.
            synchronized (lock) {
                retCode = initBokehPreviewEngine(
                        cameraConfig.calibration.calibrationPath,
                        masterCropArea.width(),
                        masterCropArea.height(),
                        slaveCropArea.width(),
                        slaveCropArea.height(),
                        cameraConfig.calibration.calibrationMode
                );
            }
        }

        // Only a READY result clears `inactive`. On ERROR, frames keep being dropped.
        if (retCode == 0) {
            state.status = BokehDualCameraState.Status.READY;
            inactive.set(false);
        } else {
            state.status = BokehDualCameraState.Status.ERROR;
        }

        return state;
    }

    @Override public BokehDualCameraState disable(BokehDualCameraState old) {
        // `inactive` is set first and unconditionally, so frame handling stops even when the state
        // was not READY.
        inactive.set(true);

        if (old.status != BokehDualCameraState.Status.READY) {
            return old;
        }

        BokehDualCameraState state = new BokehDualCameraState(old);

        if (DeviceUtils.getDeviceProfile().lens.isPreviewEngineEnabled()) {
            synchronized (lock) {
                stopBokehPreviewEngine();
            }
        }
        // Clearing these makes later setFaceRects calls send empty face data.
        previewSize = null;
        cropRegion = null;
        state.status = BokehDualCameraState.Status.NOT_READY;

        return state;
    }

    @Override
    public void setFaceRects(ArrayList<Rect> faceRects) {
        if (!faceRects.isEmpty() && cropRegion != null) {
            faceRects.sort(RectAreaComparators.areaComparator);

            final ArrayList<Rect> face2A = MeteringHelper.scaleRects(faceRects.toArray(new Rect[faceRects.size()]), threeAStore.state().cameraSensorCropRect, cropRegion);

            final Rect[] faces = face2A.toArray(new Rect[face2A.size()]);
            final double nearFaceFullHDrectArea = faceRects.get(0).width() * faceRects.get(0).height();

            setBokehPreviewFaceData(faces, nearFaceFullHDrectArea);
        } else {
            setBokehPreviewFaceData(null, 0);
        }
    }
    @Override public void setFocusPoint(PointF focusPoint) {
        // The casts truncate toward zero, so (12.7, 40.2) becomes (12, 40).
        setBokehPreviewFocusPoint((int) focusPoint.x, (int) focusPoint.y);
    }
    @Override public void setBlurLevel(int blur) {
        setBokehBlurLevel(blur);
    }


    @Override
    public void processFrames(Image masterImage, Image slaveImage) {
        // Dropped frames still have every non-null Image closed, so that their reader buffers are
        // returned.
        if (inactive.get() || masterImage == null) {
            if (masterImage != null) masterImage.close();
            if (slaveImage != null) slaveImage.close();
            return;
        }

        // With no slave image, the master frame is shown without bokeh processing.
        if (slaveImage == null) {
            processSingleFrame(masterImage);
            return;
        }

        // A blur setting of 0 skips native processing. The slave image is closed and the master
        // frame is shown as is.
        if (settingsStore.match(Settings.BokehBlur.class, 0)) {
            slaveImage.close();
            processSingleFrame(masterImage);
            return;
        }

        try {
            int masterWidth = masterImage.getWidth();
            int slaveWidth = slaveImage.getWidth();
            int slaveHeight = slaveImage.getHeight();


            // imageToBufferAndClose releases the Image. Registering each block in frameBuffers
            // lets the finally block release all of them, even on exception.
            MemoryBlock masterBB = imageToBufferAndClose(masterImage);
            ManagedRefUtil.addRef(masterBB, frameBuffers);

            MemoryBlock slaveBB = imageToBufferAndClose(slaveImage);
            ManagedRefUtil.addRef(slaveBB, frameBuffers);

            // The output block is the same size as the master block, because the native call
            // writes a frame of the master's layout into it.
            MemoryBlock outBB = PoolHolder.getSharedPool().allocate(masterBB.getCapacity());
            ManagedRefUtil.addRef(outBB, frameBuffers);

            // retCode starts at -1, so if the engine is disabled between the checks the native
            // call is skipped and the master frame is used.
            int retCode = -1;
            synchronized (lock) {
                // This is rechecked under the lock because disable may have run since the first
                // check. Stopping and processing can then never overlap.
                if (!this.inactive.get()) {
                    ByteBuffer output = outBB.getUsableBuffer();

                    retCode = processPreviewFrame(
                            masterBB.getUsableBuffer(),
                            slaveBB.getUsableBuffer(),
                            output,
                            previewSize.getWidth(),
                            previewSize.getHeight(),
                            masterWidth,
                            slaveWidth,
                            slaveHeight,
                            slaveWidth,
                            threeAStore.state().isoAboveMax && photoStore.get().state().status != PhotoState.PhotoStatus.TAKING
                    );
                }
            }

            // On success the processed output replaces the master frame; otherwise the master frame is shown as is
            if (retCode != 0) ManagedRefUtil.removeRef(outBB, frameBuffers);
            else {
                // From here on, masterBB refers to the output block, so the publish step and the
                // final removeRef act on the processed frame.
                ManagedRefUtil.removeRef(masterBB, frameBuffers);
                masterBB = outBB;
            }

            ManagedRefUtil.removeRef(slaveBB, frameBuffers);

            // This is checked once more so that no frame is published after disable has started.
            if (!this.inactive.get()) {
                final SurfaceTextureBinder.YuvFrame bokehFrame = new SurfaceTextureBinder.YuvFrame(masterBB.getUsableBuffer(), previewSize, sensorOrientation, true);
                previewStore.getPreviewYuvProcessor().onNext(bokehFrame);

            }

            // Drops the reference on whichever block was published. The finally block then
            // releases everything that is still tracked.
            ManagedRefUtil.removeRef(masterBB, frameBuffers);

        } catch (Exception e) {
            // On failure, both Images are closed again before the finally block releases the
            // tracked blocks.
            timber.log.Timber.d(e, "Error processing the frames for the bokeh preview");
            masterImage.close();
            slaveImage.close();
        } finally {
            // Releasing all tracked blocks and clearing the list leaves it empty for the next
            // frame.
            ManagedRefUtil.releaseAll(frameBuffers);
            frameBuffers.clear();
        }
    }

    /**
     * Shows one frame without native processing. retain holds the block while the frame is handed
     * to the preview processor, and the release in finally balances it, including on exception.
     */
    private void processSingleFrame(Image image) {
        if (inactive.get() || image == null) {
            if (image != null) image.close();
            return;
        }
        MemoryBlock imageBB = null;
        try {
            imageBB = imageToBufferAndClose(image);
            imageBB.retain();

            if (!inactive.get()) {
                final SurfaceTextureBinder.YuvFrame bokehFrame = new SurfaceTextureBinder.YuvFrame(imageBB.getUsableBuffer(), previewSize, sensorOrientation, true);
                previewStore.getPreviewYuvProcessor().onNext(bokehFrame);

            }
        } catch (Exception e) {
            timber.log.Timber.d(e, "Error processing the frames for the bokeh preview");
            image.close();
        } finally {
            if (imageBB != null) imageBB.release();
        }
    }

    /**
     * Returns the same object that guards the native calls.
     */
    @Override public Object getLock() {
        return lock;
    }
}

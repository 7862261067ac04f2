/*
 * Runs the single-camera bokeh preview pipeline around a native engine. onFrame initialises the
 * engine at the preview size, marks the state READY and unpauses; onResult pauses and finishes it.
 * Between those calls, onImage copies each camera Image into a pooled buffer and, when blur is
 * enabled, filters it through JNI into a second buffer. It then pushes the chosen buffer as a
 * YuvFrame to the preview processor. engineLock serialises the native init, finish and
 * processFrame calls and is exposed through getLock, while the paused flag makes onImage discard
 * frames outside the initialised window.
 */
package com.bq.camera3.camera.hardware.bokeh;

import android.media.Image;
import android.util.Size;

import com.bq.camera3.camera.hardware.CameraCapabilities;
import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.session.output.photo.ManagedRefUtil;
import com.bq.camera3.camera.hardware.session.output.photo.bokeh.BokehSingleCameraJniInterface;
import com.bq.camera3.camera.opengl.SurfaceTextureBinder.YuvFrame;
import com.bq.camera3.camera.preview.PreviewStore;
import com.bq.camera3.camera.rotation.RotationStore;
import com.bq.camera3.camera.rotation.RotationUtil;
import com.bq.camera3.camera.settings.Settings;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.util.BitmapUtils;
import com.bq.camera3.util.DeviceUtils;
import com.bq.ralrator.memory.MemoryBlock;
import com.bq.ralrator.memory.PoolHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import dagger.Lazy;
import timber.log.Timber;

public class BokehSingleCameraEngine implements BokehFrameListener {

    private final CameraStore cameraStore;
    private final RotationStore rotationStore;
    /**
     * Guards the native init, finish and processFrame calls; getLock hands it to other code so it
     * can serialise with them.
     */
    private final Object engineLock = new Object();
    /**
     * Starts true, so onImage drops every frame until onFrame has initialised the engine; it is
     * read outside the lock in onImage.
     */
    private final AtomicBoolean paused = new AtomicBoolean(true);
    private final Lazy<PreviewStore> previewStoreProvider;
    private final SettingsStore settingsStore;
    /**
     * Copied in onFrame and cleared in onResult; onImage stamps it on every YuvFrame it sends.
     */
    private Size previewSize;
    /**
     * Created in the first onFrame call; onImage collects its buffers here and releases them in
     * its finally block, so the list is empty between frames.
     */
    private List<MemoryBlock> frameBuffers;

    public BokehSingleCameraEngine(CameraStore cameraStore,
                                   RotationStore rotationStore,
                                   Lazy<PreviewStore> previewStoreProvider,
                                   SettingsStore settingsStore) {
        this.cameraStore = cameraStore;
        this.rotationStore = rotationStore;
        this.previewStoreProvider = previewStoreProvider;
        this.settingsStore = settingsStore;
    }

    @Override
    public BokehSingleCameraState onFrame(BokehSingleCameraState state) {

        // Returning the input unchanged keeps the native engine from being initialised twice.
        if (state.status == BokehSingleCameraState.PreviewStatus.READY) {
            Timber.d("Single bokeh engine is already initialized");
            return state;
        }

        // Works on a copy so the incoming state object stays untouched.
        BokehSingleCameraState newState = new BokehSingleCameraState(state);
        previewSize = new Size(state.previewSize.getWidth(), state.previewSize.getHeight());
        // Stays 0 on devices whose lens profile lacks single-camera bokeh, so those devices reach
        // READY without any native init.
        int checkResult = 0;

        if (DeviceUtils.getDeviceProfile().lens.isSingleCameraBokeh()) {
            synchronized (engineLock) {
                checkResult = BokehSingleCameraJniInterface.initEngine(
                        state.previewSize.getWidth(),
                        state.previewSize.getHeight());
            }
        }

        // A non-zero native result marks ERROR and leaves paused true, so onImage keeps discarding
        // frames.
        if (checkResult == 0) {
            newState.status = BokehSingleCameraState.PreviewStatus.READY;
            paused.set(false);
        } else {
            newState.status = BokehSingleCameraState.PreviewStatus.ERROR;
        }

        if (frameBuffers == null) {
            frameBuffers = new ArrayList<>();
        }

        return newState;
    }

    @Override
    public BokehSingleCameraState onResult(BokehSingleCameraState state) {

        // Pausing before the lock is taken stops onImage from starting new native work; even
        // non-READY states leave the engine paused.
        paused.set(true);

        // Only a READY engine is finished; NOT_READY or ERROR states return as they are, and
        // previewSize is kept.
        if (state.status != BokehSingleCameraState.PreviewStatus.READY) {
            return state;
        }

        BokehSingleCameraState newState = new BokehSingleCameraState(state);
        int destroyEngineResult = 0;

        if (DeviceUtils.getDeviceProfile().lens.isSingleCameraBokeh()) {
            synchronized (engineLock) {
                destroyEngineResult = BokehSingleCameraJniInterface.finishEngine();
            }
        }

        if (destroyEngineResult == 0) {
            newState.status = BokehSingleCameraState.PreviewStatus.NOT_READY;
        } else {
            newState.status = BokehSingleCameraState.PreviewStatus.ERROR;
        }

        previewSize = null;

        return newState;
    }

    @Override
    public void onImage(Image image) {

        // While paused, frames are closed at once so their buffers are freed; a null image is
        // ignored either way.
        if (paused.get()) {
            if (image != null) {
                image.close();
            }
            return;
        }

        if (image == null) {
            return;
        }

        CameraCapabilities capabilities = cameraStore.getCurrentCapabilities();
        try {
            int width = image.getWidth();
            int height = image.getHeight();
            // Falls back to 0 when no capabilities are available.
            int sensorOrientation = capabilities != null ? capabilities.getSensorOrientation() : 0;

            MemoryBlock sourceBuffer = BitmapUtils.imageToBufferAndClose(image);
            // Add sourceBuffer to list of frameBuffers to release later
            ManagedRefUtil.addRef(sourceBuffer, frameBuffers);

            // Apply bokeh effect
            boolean bokehEnable = !settingsStore.match(Settings.BokehBlur.class, 0);
            // When the BokehBlur setting matches 0, or the device lacks single-camera bokeh, the
            // copied frame goes to preview unfiltered.
            if (bokehEnable && DeviceUtils.getDeviceProfile().lens.isSingleCameraBokeh()) {

                // Allocated from the shared pool at the source's capacity, so the output buffer
                // has the same size as the input frame.
                MemoryBlock targetBuffer = PoolHolder.getSharedPool().allocate(sourceBuffer.getCapacity());
                // Add targetBuffer to list of frameBuffers to release later
                ManagedRefUtil.addRef(targetBuffer, frameBuffers);

                // The -1 default means a frame skipped because of a pause counts as a failure, and
                // the unfiltered source is kept.
                int result = -1;
                synchronized (engineLock) {
                    // Rechecked under the lock: onResult sets paused before it takes the lock to
                    // finish the engine, so seeing false here means the engine is still
                    // initialised for this call.
                    if (!paused.get()) {
                        int rotation = RotationUtil.computeRotation(capabilities.isFlashAvailable(),
                                rotationStore.state().deviceOrientation,
                                sensorOrientation);
                        result = BokehSingleCameraJniInterface.processFrame(
                                sourceBuffer.getUsableBuffer(),
                                targetBuffer.getUsableBuffer(),
                                width,
                                height,
                                rotation);
                    }
                }

                // On failure the target is dropped from the tracked list; on success the source is
                // dropped instead and the target becomes the frame sent to preview.
                if (result != 0) {
                    ManagedRefUtil.removeRef(targetBuffer, frameBuffers);
                } else {
                    ManagedRefUtil.removeRef(sourceBuffer, frameBuffers);
                    // Use bokeh image as the source buffer
                    sourceBuffer = targetBuffer;
                }
            }

            // Checked again so frames are not pushed after onResult has set paused while this
            // frame was being filtered.
            if (!paused.get()) {
                // Front-facing is inferred from the camera having no flash.
                final boolean frontFacing = !capabilities.isFlashAvailable();
                YuvFrame yuvFrame = new YuvFrame(
                        sourceBuffer.getUsableBuffer(),
                        previewSize,
                        sensorOrientation,
                        frontFacing
                );
                previewStoreProvider.get().getPreviewYuvProcessor().onNext(yuvFrame);
            }

        } catch (Exception e) {
            // Any failure drops this frame after logging it.
            Timber.d(e, "Error processing the frames for the single camera bokeh preview");
            image.close();
        } finally {
            // Release allocated buffers to pool
            ManagedRefUtil.releaseAll(frameBuffers);
            // Runs on every path, errors included, so the next frame starts with an empty list.
            frameBuffers.clear();
        }
    }

    @Override
    public void onBlurLevel(int blurLevel) {
        // Passed straight to native code without taking engineLock.
        BokehSingleCameraJniInterface.setBokehBlurLevel(blurLevel);
    }

    @Override
    public Object getLock() {
        return engineLock;
    }

}

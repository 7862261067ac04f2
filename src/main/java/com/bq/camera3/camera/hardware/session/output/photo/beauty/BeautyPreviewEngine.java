/*
 * Implements the beauty engine for the live preview. YUV frames from its readers are either queued
 * newest-first in a deque or handed to the image matcher. processFrame copies each frame into a
 * memory block, optionally runs the native face-beauty filter on it, and pushes the result to the
 * preview store's YUV processor for rendering. processFrame drops every frame until initialize
 * ends with status 0, because the bypassed flag starts true; release sets it back. Native calls
 * are serialised on the shared lock, and the memory blocks taken for each frame are released in
 * its finally block.
 */
package com.bq.camera3.camera.hardware.session.output.photo.beauty;

import android.graphics.ImageFormat;
import android.media.Image;
import android.media.ImageReader;
import android.util.Size;

import com.bq.camera3.camera.hardware.CameraCapabilities;
import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.session.output.buffer.ImageMatcher;
import com.bq.camera3.camera.hardware.session.output.photo.ManagedRefUtil;
import com.bq.camera3.camera.hardware.session.output.photo.facebeauty.FaceBeautyJniInterface;
import com.bq.camera3.camera.opengl.SurfaceTextureBinder;
import com.bq.camera3.camera.preview.PreviewStore;
import com.bq.camera3.camera.settings.settingsvalues.PhotoSettingsValues;
import com.bq.camera3.config.DeviceConfig;
import com.bq.camera3.util.BitmapUtils;
import com.bq.camera3.util.DeviceUtils;
import com.bq.camera3.util.HandlerProvider;
import com.bq.ralrator.memory.MemoryBlock;
import com.bq.ralrator.memory.PoolHolder;
import dagger.Lazy;
import timber.log.Timber;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.atomic.AtomicBoolean;

public class BeautyPreviewEngine implements BeautyEngine {

    private final CameraStore cameraStore;
    private final Lazy<BeautyStore> beautyStore;
    private final Lazy<PreviewStore> previewStore;
    private final DeviceConfig config;
    private final ImageMatcher imageSink;

    /**
     * Monitor held around every native preview-engine call; getLock returns it so callers can
     * synchronise on the same object.
     */
    private final Object lock = new Object();
    /**
     * Starts true so frames are dropped until initialize succeeds; processFrame checks it before
     * the lock and again inside it, so a release between the two checks skips the native call.
     */
    private final AtomicBoolean bypassed = new AtomicBoolean(true);
    private final HandlerProvider executors;

    public BeautyPreviewEngine(CameraStore cameraStore, Lazy<BeautyStore> beautyStore,
                               Lazy<PreviewStore> previewStore, HandlerProvider executors,
                               ImageMatcher imageSink) {
        this.cameraStore = cameraStore;
        this.beautyStore = beautyStore;
        this.previewStore = previewStore;
        this.executors = executors;
        this.imageSink = imageSink;
        // Device profile read once at construction; capture.maxFrames sizes the reader from
        // createReader, and panoEnabled decides whether native beauty calls are made.
        this.config = DeviceUtils.getDeviceProfile();
    }

    /**
     * Memory blocks referenced while one frame is processed; created lazily in initialize and
     * emptied at the end of every processFrame call that gets past the null and bypass checks.
     */
    private List<MemoryBlock> yuvBuffers;
    private Size previewSize;
    /**
     * Holds -1 until initialize reads the sensor orientation from the current capabilities.
     */
    private int sensorOrientation;

    private PhotoSettingsValues.SkinWhiteningValues skinWhitening;
    private PhotoSettingsValues.FaceSlenderValues faceSlender;
    private PhotoSettingsValues.EyeEnlargementValues eyeEnlargement;

    {
        sensorOrientation = -1;
    }

    @Override
    public ImageReader createQueueReader(BlockingDeque<Image> images, Size size) {
        ImageReader imageReader = null;
        if (size != null) {
            // The reader can hold up to 30 images whatever the device profile says; its listener
            // runs on the capture processing handler.
            imageReader = ImageReader.newInstance(size.getWidth(), size.getHeight(), ImageFormat.YUV_420_888, 30);
            imageReader.setOnImageAvailableListener(reader -> offerLatestImage(images, reader), executors.getCaptureProcessingHandler());
        }
        return imageReader;
    }

    /**
     * acquireLatestImage closes any older pending images in the reader, so only the newest is
     * offered, and a null means nothing was ready; a null deque means images are never acquired
     * from the reader at all.
     */
    private static void offerLatestImage(BlockingDeque images, ImageReader reader) {
        if (images != null) {
            Image image = reader.acquireLatestImage();
            if (image != null) {
                if (!images.offerFirst(image)) {
                    // queue full: drop the oldest frame and retry once
                    Image oldImage = (Image) images.removeLast();
                    oldImage.close();
                    if (!images.offerFirst(image)) {
                        // Second offer failed as well: close the new image so the reader gets its
                        // buffer back.
                        image.close();
                    }
                }
            }
        }
    }

    @Override
    public ImageReader createReader(String cameraId, Size size) {
        ImageReader imageReader = null;
        if (size != null) {
            // Buffer count comes from the device profile's maxFrames; images go to the image
            // matcher on the capture callback handler.
            imageReader = ImageReader.newInstance(size.getWidth(), size.getHeight(), ImageFormat.YUV_420_888,
                    config.capture.maxFrames);
            imageReader.setOnImageAvailableListener(this::pushPreviewImage, executors.getCaptureCallbackHandler());
        }
        return imageReader;
    }

    /**
     * Hands the newest image to the image matcher, where capture results are added too; a null
     * acquire is ignored.
     */
    private void pushPreviewImage(ImageReader reader) {
        Image image = reader.acquireLatestImage();
        if (image == null) {
            return;
        }
        imageSink.addImage(image);
    }


    @Override
    public BeautyState initialize(BeautyState previous) {
        BeautyState state = previous;
        // Already READY: the same state object comes back and nothing is set up again.
        if (state.previewStatus == BeautyState.PreviewStatus.READY) {
            Timber.d("Beauty engine is already initialized");
            return state;
        }
        CameraCapabilities capabilities = cameraStore.getCurrentCapabilities();
        // Without current capabilities the state is returned unchanged and the engine stays
        // bypassed.
        if (capabilities == null) {
            return state;
        }
        // A copy is changed, so the caller's state object is left untouched.
        state = new BeautyState(state);
        previewSize = new Size(beautyStore.get().state().imageReaderPreview.getWidth(),
                beautyStore.get().state().imageReaderPreview.getHeight());
        sensorOrientation = capabilities.getSensorOrientation();
        int status = 0;
        // When panoEnabled is false no native engine is started and status stays 0, so the state
        // still becomes READY and frames are shown without the native filter.
        if (config.panoEnabled) {
            synchronized (lock) {
                status = FaceBeautyJniInterface.initPreviewEngine();
            }
        }
        if (status == 0) {
            state.previewStatus = BeautyState.PreviewStatus.READY;
            bypassed.set(false);
        } else {
            state.previewStatus = BeautyState.PreviewStatus.ERROR;
        }

        if (yuvBuffers == null) {
            yuvBuffers = new ArrayList<>();
        }

        return state;
    }

    @Override
    public BeautyState release(BeautyState state) {
        // Bypass is set before the status check so frames stop being processed even when the state
        // was not READY.
        bypassed.set(true);
        if (state.previewStatus != BeautyState.PreviewStatus.READY) {
            return state;
        }
        state = new BeautyState(state);


        int status = 0;
        if (config.panoEnabled) {
            synchronized (lock) {
                status = FaceBeautyJniInterface.releasePreviewEngine();
            }
        }
        if (status == 0) {
            state.previewStatus = BeautyState.PreviewStatus.NOT_READY;
        } else {
            state.previewStatus = BeautyState.PreviewStatus.ERROR;
        }

        return state;
    }

    @Override
    public void setSkinWhitening(PhotoSettingsValues.SkinWhiteningValues skinWhitening) {
        this.skinWhitening = skinWhitening;
    }

    @Override
    public void setFaceSlender(PhotoSettingsValues.FaceSlenderValues faceSlender) {
        this.faceSlender = faceSlender;
    }

    @Override
    public void setEyeEnlargement(PhotoSettingsValues.EyeEnlargementValues eyeEnlargement) {
        this.eyeEnlargement = eyeEnlargement;
    }

    /**
     * For each frame: copy the image into a memory block, which closes the image; optionally
     * filter it into a second block of equal capacity; keep whichever block holds the final pixels
     * and publish it as a YuvFrame. Every block is tracked in yuvBuffers so the finally step can
     * release all of them on any path.
     */
    @Override
    public void processFrame(final Image image) {
        // While bypassed the frame is closed and dropped so the reader does not run out of
        // buffers.
        if (bypassed.get()) {
            if (image != null) {
                image.close();
            }
            return;
        }

        if (image == null) {
            return;
        }

        MemoryBlock yuvActive = null;
        MemoryBlock yuvOutput;
        try {
            yuvActive = BitmapUtils.imageToBufferAndClose(image);
            ManagedRefUtil.addRef(yuvActive, yuvBuffers);
            if (config.panoEnabled) {
                yuvOutput = PoolHolder.getSharedPool().allocate(yuvActive.getCapacity());
                ManagedRefUtil.addRef(yuvOutput, yuvBuffers);

                // Stays -1 if bypass was set after the first check, which sends the frame down the
                // unfiltered path.
                int status = -1;
                synchronized (lock) {
                    if (!bypassed.get()) {
                        status = FaceBeautyJniInterface.processPreviewFrame(yuvActive.getUsableBuffer(),
                                yuvOutput.getUsableBuffer(), null,
                                skinWhitening.getValue(), skinWhitening.getValue(),
                                eyeEnlargement.getValue(), faceSlender.getValue(),
                                previewSize.getWidth(), previewSize.getHeight());
                    }
                }

                // On success the input block is let go early and the filtered block becomes the
                // one shown; on failure the filtered block is let go and the raw frame is shown.
                if (status == 0) {
                    ManagedRefUtil.removeRef(yuvActive, yuvBuffers);
                    yuvActive = yuvOutput;
                } else {
                    ManagedRefUtil.removeRef(yuvOutput, yuvBuffers);
                }
            }

            // Checked again so a release that happened during filtering stops the publish.
            if (!bypassed.get()) {
                SurfaceTextureBinder.YuvFrame renderFrame = new SurfaceTextureBinder.YuvFrame(yuvActive.getUsableBuffer(), previewSize,
                        this.sensorOrientation, !cameraStore.getCurrentCapabilities().isFrontFacing());
                previewStore.get().getPreviewYuvProcessor().onNext(renderFrame);
            }
        } catch (Exception e) {
            Timber.d(e, "Error processing the frames for the beautified preview");
            image.close();
        }
        finally {
            // Releases all blocks still tracked and empties the list for the next frame.
            ManagedRefUtil.releaseAll(yuvBuffers);
            yuvBuffers.clear();
        }
    }

    @Override
    public Object getLock() {
        return lock;
    }
}

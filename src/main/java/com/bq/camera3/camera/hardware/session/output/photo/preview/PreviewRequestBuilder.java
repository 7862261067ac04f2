/*
 * Chooses and builds the repeating preview requests for the camera session. Panorama, video,
 * beauty and portrait states are handed to their own request builders. Otherwise it builds one
 * regular request from a capture template: it chooses a template, copies in the preview-lens
 * mapped settings, and applies fixed triggers, antibanding, ZSL tuning and the zoom crop. It then
 * adds the preview surface and any code scanner, ZSL YUV or microvideo thumbnail surfaces the
 * photo state calls for. The precapture and AF trigger helpers reuse the first builder from that
 * same path and override one trigger each.
 */
package com.bq.camera3.camera.hardware.session.output.photo.preview;

import timber.log.Timber;

import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.view.Surface;

import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.session.output.CameraMode;
import com.bq.camera3.camera.hardware.session.output.panorama.PanoramaRequestBuilder;
import com.bq.camera3.camera.hardware.session.output.panorama.PanoramaState;
import com.bq.camera3.camera.hardware.session.output.panorama.PanoramaStore;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoState;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoStore;
import com.bq.camera3.camera.hardware.session.output.photo.beauty.PreviewRequestFactory;
import com.bq.camera3.camera.hardware.session.output.photo.bokeh.BokehMasterPreviewRequestBuilder;
import com.bq.camera3.camera.hardware.session.output.photo.bokeh.PortraitRequestBuilder;
import com.bq.camera3.camera.hardware.session.output.video.VideoCaptureRequestBuilder;
import com.bq.camera3.camera.hardware.session.output.video.VideoStore;
import com.bq.camera3.camera.preview.PreviewStore;
import com.bq.camera3.camera.preview.zoom.ZoomStore;
import com.bq.camera3.camera.preview.zoom.ZoomUtil;
import com.bq.camera3.camera.settings.Settings;
import com.bq.camera3.camera.settings.SettingsState;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.settings.capture.CaptureSettingsMapper;
import com.bq.camera3.camera.settings.capture.PreviewCaptureLens;
import com.bq.camera3.camera.settings.settingsvalues.PhotoSettingsValues;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

import dagger.Lazy;

public class PreviewRequestBuilder {

    private final CameraStore cameraStore;
    /**
     * PreviewStore and PhotoStore come through dagger Lazy, so they are only created on the first
     * get() call. Every access below therefore goes through get() rather than a stored instance.
     */
    private final Lazy<PreviewStore> previewStore;
    private final Lazy<PhotoStore> photoStore;
    private final SettingsStore settingsStore;
    private final PanoramaStore panoramaStore;
    private final VideoStore videoStore;
    private final ZoomStore zoomStore;
    private final CaptureSettingsMapper captureSettingsMapper;
    private final PreviewCaptureLens previewCaptureLens;
    private final PanoramaRequestBuilder panoramaRequests;
    private final VideoCaptureRequestBuilder videoRequests;
    private final PreviewRequestFactory beautyRequests;
    private final BokehMasterPreviewRequestBuilder bokehRequests;
    private final PortraitRequestBuilder portraitRequests;

    public PreviewRequestBuilder(CameraStore cameraStore, Lazy<PreviewStore> previewStore,
            Lazy<PhotoStore> photoStore, SettingsStore settingsStore,
            PanoramaStore panoramaStore, VideoStore videoStore, ZoomStore zoomStore,
            CaptureSettingsMapper captureSettingsMapper, PreviewCaptureLens previewCaptureLens,
            PanoramaRequestBuilder panoramaRequests, VideoCaptureRequestBuilder videoRequests,
            PreviewRequestFactory beautyRequests, BokehMasterPreviewRequestBuilder bokehRequests,
            PortraitRequestBuilder portraitRequestBuilder) {
        this.cameraStore = cameraStore;
        this.previewStore = previewStore;
        this.photoStore = photoStore;
        this.settingsStore = settingsStore;
        this.panoramaStore = panoramaStore;
        this.videoStore = videoStore;
        this.zoomStore = zoomStore;
        this.captureSettingsMapper = captureSettingsMapper;
        this.previewCaptureLens = previewCaptureLens;
        this.panoramaRequests = panoramaRequests;
        this.videoRequests = videoRequests;
        this.beautyRequests = beautyRequests;
        this.bokehRequests = bokehRequests;
        this.portraitRequests = portraitRequestBuilder;
    }

    @NotNull
    public List<CaptureRequest.Builder> buildRequests() throws CameraAccessException {
        // Handle panorama request
        if (panoramaStore.state().status == PanoramaState.PanoramaStatus.PANORAMA_IN_PROGRESS) {
            // The checks run in priority order, and the first match returns that mode's own list.
            // An in-progress panorama beats active video, which beats the beauty and portrait
            // camera modes. Only when none of these applies does the code below build the single
            // regular preview request.
            return this.panoramaRequests.createRequests();
        }

        // Handle video request
        if (this.videoStore.state().videoStatus.isActive()) {
            return this.videoRequests.buildCaptureRequests();
        }

        // Handle beauty mode Special Request
        if (this.settingsStore.match(Settings.CameraMode.class, CameraMode.PHOTO_BEAUTY)) {
            return this.beautyRequests.buildRequests();
        }

        // Handle bokeh mode Special Request
        if (this.settingsStore.match(Settings.CameraMode.class, CameraMode.PORTRAIT)) {
            if (this.settingsStore.isSingleCamBokehMode()) {
                // Portrait uses the single-camera builder when the settings report single-cam
                // bokeh mode, and the dual-camera bokeh builder otherwise.
                return this.portraitRequests.buildPreviewRequests();
            } else {
                return this.bokehRequests.createRequests();
            }
        }

        // Handle regular preview request
        CaptureRequest.Builder builder;

        // Template choice: a video camera mode always gets TEMPLATE_RECORD. A photo mode gets
        // TEMPLATE_ZERO_SHUTTER_LAG only if ZSL is available, which needs PHOTO_AUTO. For example,
        // PHOTO_AUTO with a ZSL-capable photo store gives the ZSL template, while any other photo
        // mode falls back to TEMPLATE_PREVIEW.
        boolean zslAvailable = this.isZslAvailable();
        boolean isVideoMode = this.settingsStore.getValueOf(Settings.CameraMode.class).isVideo();

        int template;
        if (isVideoMode) {
            template = CameraDevice.TEMPLATE_RECORD;
            Timber.d("RECORD TEMPLATE");
        } else {
            if (zslAvailable) {
                template = CameraDevice.TEMPLATE_ZERO_SHUTTER_LAG;
                Timber.d("ZSL TEMPLATE");
            } else {
                template = CameraDevice.TEMPLATE_PREVIEW;
                Timber.d("PREVIEW TEMPLATE");
            }
        }
        // Create builder from the current template
        builder = this.cameraStore.state().cameraDevice
            .createCaptureRequest(template);

        // Set capture intent according to the camera mode
        int captureIntent = isVideoMode ?
            CaptureRequest.CONTROL_CAPTURE_INTENT_VIDEO_RECORD :
            CaptureRequest.CONTROL_CAPTURE_INTENT_PREVIEW;
        builder.set(CaptureRequest.CONTROL_CAPTURE_INTENT, captureIntent);

        // Get preview settings from the settings store and the capture settings mapper
        Map settings = this.settingsStore.state().settings;

        // The raw Map is cast key by key below. Null keys are skipped, because the mapper may
        // return entries with no matching CaptureRequest key, and builder.set needs a key.
        Map captureSettings = this.captureSettingsMapper
            .map(settings, previewCaptureLens);

        for (CaptureRequest.Key key : (Set<CaptureRequest.Key>) captureSettings.keySet()) {
            if (null != key) {
                builder.set(key, captureSettings.get(key));
            }
        }

        // These fixed values are set after the mapped settings, so they override any triggers or
        // antibanding mode the mapper produced.
        builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
        builder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER,
            CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_IDLE);

        // The ZSL edge and noise modes are set only in the same case that chose the ZSL template:
        // not video, and ZSL available.
        if(!isVideoMode && zslAvailable){
            builder.set(CaptureRequest.EDGE_MODE, CaptureRequest.EDGE_MODE_ZERO_SHUTTER_LAG);
            builder.set(CaptureRequest.NOISE_REDUCTION_MODE,
                CaptureRequest.NOISE_REDUCTION_MODE_ZERO_SHUTTER_LAG);
        }

        builder.set(CaptureRequest.CONTROL_AE_ANTIBANDING_MODE,
            CaptureRequest.CONTROL_AE_ANTIBANDING_MODE_50HZ);

        // Apply crop region produced by the zoom module
        if (!this.settingsStore.match(Settings.CameraMode.class, CameraMode.SLOWMOTION)) {
            // Slow-motion mode skips this step, leaving SCALER_CROP_REGION at whatever the
            // template or the mapped settings put there.
            Rect zoomRect = ZoomUtil.getZoomRect(this.cameraStore.getCurrentCapabilities(),
                this.zoomStore.state().currentZoom);
            builder.set(CaptureRequest.SCALER_CROP_REGION, zoomRect);
        }

        // Preview surface
        Surface surface = this.previewStore.get().state().previewSurface;
        builder.addTarget(surface);

        // Set additional targets

        // Code Scanner
        if(this.photoStore.get().state().codeScannerEnabled) {
            builder.addTarget(this.photoStore.get().state().codeScannerImageReader.getSurface());
        }

        // ZSL
        if (zslAvailable && this.photoStore.get().state().yuvImageReader != null
            && photoStore.get().state().status != PhotoState.PhotoStatus.TAKING) {
            // The YUV reader is attached only when ZSL is available, the reader exists, and no
            // photo is being taken. While the status is TAKING, the repeating preview stops
            // feeding that reader.
            builder.addTarget(this.photoStore.get().state().yuvImageReader.getSurface());
        }

        // Decides whether the thumbnail reader is added to the repeating request; the conditions
        // are listed on isMicrovideoCapture.
        if (this.isMicrovideoCapture(this.settingsStore.state(), this.photoStore.get().state())) {
            builder.addTarget(this.photoStore.get().state().thumbnailImageReader.getSurface());
        }

        // Return the only preview request
        return Collections.singletonList(builder);
    }

    /**
     * Returns false in any camera mode other than PHOTO_AUTO, without consulting the photo store.
     * In PHOTO_AUTO, the photo store's own check decides.
     */
    private boolean isZslAvailable() {
        // ZSL requires AUTO mode
        if (!this.settingsStore.match(Settings.CameraMode.class, CameraMode.PHOTO_AUTO)) {
            return false;
        }
        return photoStore.get().previewCanUseZsl();
    }

    /**
     * True only when every one of these holds: a thumbnail reader exists; the mode is PHOTO_AUTO;
     * microvideo is enabled; the JPEG format is not JPEG_AND_DNG; and no burst is running. The
     * camera id must not be "1" with mirror mode on. Finally, the photo status must not be TAKING,
     * unless a microvideo is already recording.
     */
    private boolean isMicrovideoCapture(SettingsState settings, PhotoState photo) {
        return photo.thumbnailImageReader != null && settings
            .match(Settings.CameraMode.class, CameraMode.PHOTO_AUTO)
            && ((PhotoSettingsValues.MicrovideoValues) settings
            .getValueOf(Settings.Microvideo.class)).isEnabled() && !settings
            .match(Settings.JpegFormat.class, PhotoSettingsValues.JpegFormatValues.JPEG_AND_DNG)
            && !photo.bursting && (
            !settings.match(Settings.CameraId.class, "1") || !((Boolean) settings
                .getValueOf(Settings.MirrorMode.class))) && (photo.status != PhotoState.PhotoStatus.TAKING
            || photo.microvideoRecording);
    }

    /**
     * Starts from buildRequests().get(0), so it follows the same mode priority as preview and
     * throws if that list is empty. An afState of 0 sets the AE precapture trigger to START; any
     * other value sets it to CANCEL. The AF trigger is held idle.
     */
    public CaptureRequest buildPrecaptureRequest(int afState) throws CameraAccessException {
        CaptureRequest.Builder builder = this.buildRequests().get(0);
        builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
        builder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, afState == 0 ?
            CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_START :
            CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_CANCEL);
        return builder.build();
    }

    /**
     * The mirror of buildPrecaptureRequest: the AE precapture trigger is held idle, and an afState
     * of 0 starts autofocus while any other value cancels it. It relies on the same first preview
     * builder.
     */
    public CaptureRequest buildAfTriggerRequest(int afState) throws CameraAccessException {
        CaptureRequest.Builder builder = this.buildRequests().get(0);
        builder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER,
            CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_IDLE);
        builder.set(CaptureRequest.CONTROL_AF_TRIGGER, afState == 0 ?
            CaptureRequest.CONTROL_AF_TRIGGER_START :
            CaptureRequest.CONTROL_AF_TRIGGER_CANCEL);
        return builder.build();
    }
}

/*
 * Records the settings and context of one capture in a single object whose fields, all but mirror,
 * are fixed once it is built. Callers start a CaptureInfo.Builder with the location, rotation and
 * zsl flag, set whatever else applies through chained setters, and call build, which hands the
 * builder to the private constructor to copy each value across. A second Builder constructor seeds
 * every field from an existing CaptureInfo, and copyWithBurst uses it to derive a burst frame from
 * a base capture while keeping everything else. The builder holds the photo size as a Size, but
 * the object stores it as two ints, so a missing size becomes 0 by 0.
 */
package com.bq.camera3.camera.hardware.session.output.photo;

import android.location.Location;
import android.util.Size;

import com.bq.camera3.camera.hardware.session.output.CameraMode;
import com.bq.camera3.camera.hardware.session.output.panorama.PanoramaState;
import com.bq.camera3.camera.hardware.session.output.photo.bokeh.BokehCaptureOptions;
import com.bq.camera3.camera.hardware.session.output.photo.model.CaptureType;
import com.bq.camera3.camera.hardware.session.output.photo.model.ManualModeInfo;
import com.bq.camera3.camera.hardware.session.output.photo.facebeauty.FaceBeautyOptions;
import com.bq.camera3.camera.hardware.session.output.photo.hdr.HdrInfo;
import com.bq.camera3.camera.hardware.session.output.photo.photosolid.PhotosolidState;
import com.bq.camera3.camera.hardware.session.output.photo.wdr.WdrOptions;
import com.bq.camera3.camera.hardwarekeys.HardwareKey;
import com.bq.camera3.camera.settings.settingsvalues.CommonSettingsValues;
import com.bq.camera3.camera.settings.settingsvalues.PhotoSettingsValues;
import com.bq.camera3.camera.storage.TimestampFormatter;

import java.io.Serializable;

/**
 * Data class that holds the data associated
 * with a capture.
 */
public class CaptureInfo implements Serializable {

    /**
     * Location, rotation and zsl are set only through the Builder constructors, since no setter
     * exists for them, so a copy made through Builder(CaptureInfo) always carries them over
     * unchanged.
     */
    public final Location location;
    public final int rotation;
    /**
     * The four burst fields default to false and 0 in the builder; copyWithBurst is the path in
     * this class that sets all of them in one go.
     */
    public final boolean isBurst;
    public final long burstPhotoIndex;
    public final long burstDate;
    public final long burstTimeStamp;
    /**
     * Defaults to -1 when setGenerationTimestamp is never called on the builder, so -1 marks a
     * missing value unless a caller passes -1 itself; toString still formats it through
     * TimestampFormatter.
     */
    public final long generationTimestamp;
    public final CaptureType photoCaptureType;
    public final boolean isRearCamera;
    public final CameraMode photoMode;
    public final PhotoSettingsValues.CameraFormatValues aspectRatio;
    public final CommonSettingsValues.CameraResolutionValues resolution;
    public final PhotoSettingsValues.JpegQualityValues jpegQuality;
    public final PhotoSettingsValues.JpegFormatValues format;
    /**
     * Kept apart from location and not tied to it by this class, so location can be non-null while
     * this flag is false.
     */
    public final boolean geolocation;
    public final HardwareKey captureTriggerSource;
    public final PhotoSettingsValues.TimerValues timer;
    public final CommonSettingsValues.GridValues grid;
    public final boolean areAfAeLockTogether;
    public final boolean photoTakenInSecureMode;
    /**
     * Stays 0 when setZoomLevel is not called, because the builder field has no other default.
     */
    public final float zoomLevel;
    public final PhotoSettingsValues.StorageValues storageValues;
    /**
     * The panorama values and duration default to 0 or null when their setters are not used, so
     * for non-panorama captures they hold those defaults.
     */
    public final int initialDirection;
    public final int percentageCompleted;
    public final PanoramaState.PanoramaResult panoramaResult;
    public final int duration;
    /**
     * Derived from the builder's Size in the constructor: a 4000 by 3000 size gives 4000 and 3000
     * here, while no size gives 0 and 0.
     */
    public final int photoWidth;
    public final int photoHeight;
    public final boolean isMicrovideo;
    /**
     * Captures the app keeps for itself, which always stay in internal storage.
     */
    public final boolean internalOnly;
    public final boolean zsl;
    /**
     * The only field that is not final, so its value can still be changed on a built CaptureInfo;
     * it defaults to false.
     */
    public boolean mirror;
    /**
     * Builder(CaptureInfo) passes each of these six option objects to its type's copy constructor
     * instead of reusing the reference, while the builder setters keep whatever reference they are
     * given.
     */
    public final FaceBeautyOptions faceBeauty;
    public final HdrInfo hdrInfo;
    public final PhotosolidState photosolid;
    public final BokehCaptureOptions bokeh;
    public final WdrOptions wdrInfo;
    public final ManualModeInfo manualModeInfo;

    /**
     * Private so that instances come only from Builder.build; it copies each builder field one to
     * one and turns the optional photoSize into the two int fields.
     */
    private CaptureInfo(Builder builder) {
        this.location = builder.location;
        this.rotation = builder.rotation;
        this.zsl = builder.zsl;
        this.isBurst = builder.isBurst;
        this.burstDate = builder.burstDate;
        this.burstPhotoIndex = builder.burstPhotoIndex;
        this.burstTimeStamp = builder.burstTimeStamp;
        this.isMicrovideo = builder.isMicrovideo;
        this.internalOnly = builder.internalOnly;
        this.generationTimestamp = builder.generationTimestamp;
        this.photoCaptureType = builder.photoCaptureType;
        this.isRearCamera = builder.isRearCamera;
        this.photoMode = builder.photoMode;
        this.aspectRatio = builder.aspectRatio;
        this.resolution = builder.resolution;
        this.jpegQuality = builder.jpegQuality;
        this.format = builder.format;
        this.geolocation = builder.geolocation;
        this.faceBeauty = builder.faceBeauty;
        this.captureTriggerSource = builder.captureTriggerSource;
        this.hdrInfo = builder.hdrInfo;
        this.photosolid = builder.photosolid;
        this.bokeh = builder.bokeh;
        this.wdrInfo = builder.wdrInfo;
        this.manualModeInfo = builder.manualModeInfo;
        this.timer = builder.timer;
        this.grid = builder.grid;
        this.areAfAeLockTogether = builder.areAfAeLockTogether;
        this.photoTakenInSecureMode = builder.photoTakenInSecureMode;
        this.zoomLevel = builder.zoomLevel;
        this.storageValues = builder.storageValues;
        this.mirror = builder.mirror;
        this.initialDirection = builder.initialDirection;
        this.percentageCompleted = builder.percentageCompleted;
        this.panoramaResult = builder.panoramaResult;
        this.duration = builder.duration;
        // photoSize is null when setPhotoSize was never called or was given null, and in that case
        // both dimensions fall back to 0.
        if (builder.photoSize != null) {
            this.photoWidth = builder.photoSize.getWidth();
            this.photoHeight = builder.photoSize.getHeight();
        } else {
            this.photoWidth = 0;
            this.photoHeight = 0;
        }
    }

    /**
     * Returns a new CaptureInfo and leaves this one untouched; the result matches this capture
     * except that isBurst is forced to true and the three burst values are replaced. For example,
     * copyWithBurst(d, 3, t) on a single shot yields a burst frame with index 3, date d and
     * timestamp t. Because it goes through Builder(CaptureInfo), the six option objects are fresh
     * copies and the size is rebuilt from photoWidth and photoHeight.
     */
    public CaptureInfo copyWithBurst(final long burstDate, final long burstPhotoIndex,
            final long burstTimeStamp) {
        return new Builder(this)
                .setBurst(true)
                .setBurstDate(burstDate)
                .setBurstPhotoIndex(burstPhotoIndex)
                .setBurstTimeStamp(burstTimeStamp)
                .build();
    }

    /**
     * burstDate and generationTimestamp are printed through TimestampFormatter, while
     * burstTimeStamp and the other numbers are printed raw.
     */
    @Override
    public String toString() {
        return "CaptureInfo{" +
                "location=" + location +
                ", rotation=" + rotation +
                ", zsl=" + zsl +
                ", isBurst=" + isBurst +
                ", burstDate=" + TimestampFormatter.formatTimestamp(burstDate) +
                ", burstPhotoIndex=" + burstPhotoIndex +
                ", burstTimeStamp=" + burstTimeStamp +
                ", isMicrovideo=" + isMicrovideo +
                ", generationTimestamp=" + TimestampFormatter.formatTimestamp(generationTimestamp) +
                ", photoCaptureType=" + photoCaptureType +
                ", isRearCamera=" + isRearCamera +
                ", photoMode=" + photoMode +
                ", aspectRatio=" + aspectRatio +
                ", resolution=" + resolution +
                ", jpegQuality=" + jpegQuality +
                ", format=" + format +
                ", geolocation=" + geolocation +
                ", faceBeauty=" + faceBeauty +
                ", captureTriggerSource=" + captureTriggerSource +
                ", hdrInfo=" + hdrInfo +
                ", photosolid=" + photosolid +
                ", bokeh=" + bokeh +
                ", wdrInfo=" + wdrInfo +
                ", manualModeInfo=" + manualModeInfo +
                ", timer=" + timer +
                ", grid=" + grid +
                ", areAfAeLockTogether=" + areAfAeLockTogether +
                ", photoTakenInSecureMode=" + photoTakenInSecureMode +
                ", zoomLevel=" + zoomLevel +
                ", storageValues=" + storageValues +
                ", mirror=" + mirror +
                ", initialDirection=" + initialDirection +
                ", percentageCompleted=" + percentageCompleted +
                ", panoramaResult=" + panoramaResult +
                ", duration=" + duration +
                ", photoWidth=" + photoWidth +
                ", photoHeight=" + photoHeight +
                '}';
    }

    /**
     * Setters each return this so calls can be chained; build can be called more than once, and
     * each call makes a new CaptureInfo from the values the builder holds at that moment.
     */
    public static class Builder {

        /**
         * Final because only the two constructors assign them; every other builder field can be
         * changed through a setter until build is called.
         */
        private final Location location;
        private final int rotation;
        private final boolean zsl;
        private boolean isBurst = false;
        private long burstDate = 0;
        private long burstPhotoIndex = 0;
        private long burstTimeStamp = 0;
        private boolean isMicrovideo = false;
        private boolean internalOnly = false;
        /**
         * The -1 default here is what a CaptureInfo reports when no generation time was supplied.
         */
        private long generationTimestamp = -1;
        private CaptureType photoCaptureType;
        private boolean isRearCamera;
        private CameraMode photoMode;
        private PhotoSettingsValues.CameraFormatValues aspectRatio;
        private CommonSettingsValues.CameraResolutionValues resolution;
        private PhotoSettingsValues.JpegQualityValues jpegQuality;
        private PhotoSettingsValues.JpegFormatValues format;
        private boolean geolocation;
        private HardwareKey captureTriggerSource;
        private PhotoSettingsValues.TimerValues timer;
        private CommonSettingsValues.GridValues grid;
        private boolean areAfAeLockTogether;
        private boolean photoTakenInSecureMode;
        private float zoomLevel;
        private boolean mirror = false;
        private PhotoSettingsValues.StorageValues storageValues;
        /**
         * Held as a Size here and split into width and height by the CaptureInfo constructor; it
         * stays null until setPhotoSize is called.
         */
        private Size photoSize;
        private int initialDirection;
        private int percentageCompleted;
        private PanoramaState.PanoramaResult panoramaResult;
        private int duration;
        private HdrInfo hdrInfo;
        private FaceBeautyOptions faceBeauty;
        private PhotosolidState photosolid;
        private BokehCaptureOptions bokeh;
        private WdrOptions wdrInfo;
        private ManualModeInfo manualModeInfo;

        /**
         * Starts a builder for a new capture; every field not passed here keeps its declared
         * default, null, false or 0, and generationTimestamp keeps -1, until a setter changes it.
         */
        public Builder(Location location, int rotation, boolean zsl) {
            this.location = location;
            this.rotation = rotation;
            this.zsl = zsl;
        }

        /**
         * Seeds every builder field from an existing capture so a caller can change a few values
         * and build again, as copyWithBurst does for the burst fields.
         */
        public Builder(CaptureInfo captureInfo) {
            this.location = captureInfo.location;
            this.rotation = captureInfo.rotation;
            this.zsl = captureInfo.zsl;
            this.generationTimestamp = captureInfo.generationTimestamp;
            this.isBurst = captureInfo.isBurst;
            this.burstDate = captureInfo.burstDate;
            this.burstPhotoIndex = captureInfo.burstPhotoIndex;
            this.burstTimeStamp = captureInfo.burstTimeStamp;
            this.isMicrovideo = captureInfo.isMicrovideo;
            this.internalOnly = captureInfo.internalOnly;
            this.photoCaptureType = captureInfo.photoCaptureType;
            this.isRearCamera = captureInfo.isRearCamera;
            this.photoMode = captureInfo.photoMode;
            this.aspectRatio = captureInfo.aspectRatio;
            this.resolution = captureInfo.resolution;
            this.jpegQuality = captureInfo.jpegQuality;
            this.format = captureInfo.format;
            this.geolocation = captureInfo.geolocation;
            this.captureTriggerSource = captureInfo.captureTriggerSource;
            this.timer = captureInfo.timer;
            this.grid = captureInfo.grid;
            this.areAfAeLockTogether = captureInfo.areAfAeLockTogether;
            this.photoTakenInSecureMode = captureInfo.photoTakenInSecureMode;
            this.zoomLevel = captureInfo.zoomLevel;
            this.storageValues = captureInfo.storageValues;
            this.mirror = captureInfo.mirror;
            this.initialDirection = captureInfo.initialDirection;
            this.percentageCompleted = captureInfo.percentageCompleted;
            this.panoramaResult = captureInfo.panoramaResult;
            this.duration = captureInfo.duration;
            // Rebuilds a Size from the stored ints. A capture built without a size gives Size(0,
            // 0) here, which the CaptureInfo constructor turns back into 0 and 0, so the copy
            // keeps the same dimensions.
            this.photoSize = new Size(captureInfo.photoWidth, captureInfo.photoHeight);
            this.duration = captureInfo.duration;
            // Each option object goes through its copy constructor, so the new builder holds new
            // instances rather than the references inside captureInfo.
            this.hdrInfo = new HdrInfo(captureInfo.hdrInfo);
            this.faceBeauty = new FaceBeautyOptions(captureInfo.faceBeauty);
            this.photosolid = new PhotosolidState(captureInfo.photosolid);
            this.bokeh = new BokehCaptureOptions(captureInfo.bokeh);
            this.wdrInfo = new WdrOptions(captureInfo.wdrInfo);
            this.manualModeInfo = new ManualModeInfo(captureInfo.manualModeInfo);
        }

        public Builder setBurst(final boolean burst) {
            isBurst = burst;
            return this;
        }

        public Builder setBurstDate(long date) {
            burstDate = date;
            return this;
        }

        public Builder setBurstPhotoIndex(long burstPhotoIndex_) {
            burstPhotoIndex = burstPhotoIndex_;
            return this;
        }

        public Builder setBurstTimeStamp(long burstTimeStamp_) {
            burstTimeStamp = burstTimeStamp_;
            return this;
        }

        /**
         * Null is accepted here and produces a capture with width and height of 0.
         */
        public Builder setPhotoSize(Size photoSize) {
            this.photoSize = photoSize;
            return this;
        }

        public Builder setMicrovideo(final boolean microvideo) {
            isMicrovideo = microvideo;
            return this;
        }

        /**
         * Replaces the -1 default that otherwise reaches the built CaptureInfo.
         */
        public Builder setGenerationTimestamp(long timestamp) {
            generationTimestamp = timestamp;
            return this;
        }

        public Builder setPhotoCaptureType(CaptureType captureType) {
            photoCaptureType = captureType;
            return this;
        }

        public Builder setRearCamera(final boolean rearCamera) {
            isRearCamera = rearCamera;
            return this;
        }

        public Builder setPhotoMode(CameraMode photoMode) {
            this.photoMode = photoMode;
            return this;
        }

        public Builder setAspectRatio(PhotoSettingsValues.CameraFormatValues aspectRatio) {
            this.aspectRatio = aspectRatio;
            return this;
        }

        public Builder setResolution(CommonSettingsValues.CameraResolutionValues resolution) {
            this.resolution = resolution;
            return this;
        }

        public Builder setJpegQuality(PhotoSettingsValues.JpegQualityValues jpegQuality) {
            this.jpegQuality = jpegQuality;
            return this;
        }

        public Builder setFormat(PhotoSettingsValues.JpegFormatValues format) {
            this.format = format;
            return this;
        }

        public Builder setGeolocation(final boolean geolocation) {
            this.geolocation = geolocation;
            return this;
        }

        /**
         * Stores the given reference as it is; only Builder(CaptureInfo) makes copies of the
         * option objects.
         */
        public Builder setFaceBeauty(FaceBeautyOptions faceBeautyOptions) {
            faceBeauty = faceBeautyOptions;
            return this;
        }

        public Builder setCaptureTriggerSource(HardwareKey captureTriggerSource) {
            this.captureTriggerSource = captureTriggerSource;
            return this;
        }

        public Builder setManualModeInfo(ManualModeInfo manualModeInfo) {
            this.manualModeInfo = manualModeInfo;
            return this;
        }

        public Builder setHdrInfo(HdrInfo hdrInfo) {
            this.hdrInfo = hdrInfo;
            return this;
        }

        public Builder setPhotosolid(PhotosolidState state) {
            photosolid = state;
            return this;
        }

        public Builder setBokeh(BokehCaptureOptions s) {
            bokeh = s;
            return this;
        }

        public Builder setWdrInfo(WdrOptions wdrInfo) {
            this.wdrInfo = wdrInfo;
            return this;
        }

        public Builder setTimer(PhotoSettingsValues.TimerValues timer) {
            this.timer = timer;
            return this;
        }

        public Builder setGrid(CommonSettingsValues.GridValues grid) {
            this.grid = grid;
            return this;
        }

        public Builder setAfAeLockTogether(final boolean together) {
            areAfAeLockTogether = together;
            return this;
        }

        public Builder setSecureMode(final boolean secureMode) {
            photoTakenInSecureMode = secureMode;
            return this;
        }

        public Builder setZoomLevel(float zoomLevel_) {
            zoomLevel = zoomLevel_;
            return this;
        }

        public Builder setStorageValues(PhotoSettingsValues.StorageValues storageValues) {
            this.storageValues = storageValues;
            return this;
        }

        /**
         * Sets the starting value only; since CaptureInfo.mirror is not final, it can still be
         * changed after build.
         */
        public Builder setMirror(final boolean mirror) {
            this.mirror = mirror;
            return this;
        }

        public Builder setInitialDirection(int initialDirection_) {
            initialDirection = initialDirection_;
            return this;
        }

        public Builder setPercentageCompleted(int percentageCompleted_) {
            percentageCompleted = percentageCompleted_;
            return this;
        }

        public Builder setPanoramaResult(PanoramaState.PanoramaResult panoramaResult) {
            this.panoramaResult = panoramaResult;
            return this;
        }

        public Builder setDuration(int value) {
            duration = value;
            return this;
        }

        /**
         * Each call creates a separate CaptureInfo, and later setter calls on this builder do not
         * affect instances already built.
         */
        public CaptureInfo build() {
            return new CaptureInfo(this);
        }
    }
}

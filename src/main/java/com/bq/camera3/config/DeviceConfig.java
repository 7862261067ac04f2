/*
 * Defines one static, prebuilt capability profile per device type, and the builder that assembles
 * it. Each with...(DeviceType) method runs the matching sub-builder's new, forDevice and build
 * chain and keeps the result, while the flag methods flip single booleans. build hands the builder
 * to the private constructor, which copies every field and derives regionSelectorProvider and
 * useHdrProcessor2. The profiles are static fields created when the class initializes, so every
 * user of a given profile shares one instance, including its mutable mode flags.
 */
package com.bq.camera3.config;

import com.bq.camera3.camera.tuning.RegionSelector;

import javax.inject.Provider;

/**
 * Configuration model describing the capabilities supported by the phone.
 */
public class DeviceConfig {
    /**
     * Capability flags fixed at build time; frontEnabled and rearEnabled are false unless a preset
     * calls withFront or withRear.
     */
    public final boolean frontEnabled;
    public final boolean rearEnabled;
    public final boolean zoomEnabled;
    public final boolean flashEnabled;
    public final boolean autoFocusEnabled;
    /**
     * Null in the presets that never call withSensor: towa, jeice, raditz, nappa, yamcha,
     * yamchaLite, gohan, tenshi, chaozu and chaozuLite.
     */
    public final Photosolid sensor;
    /**
     * Every preset sets lens, timing, capture, cache, frame, buffer, calibration, slowMotion and
     * imageFormats, so among the sub-configs only sensor and preview can be null.
     */
    public final Bokeh lens;
    public final TimingConfig timing;
    public final CaptureConfig capture;
    public final CacheConfig cache;
    public final FrameConfig frame;
    /**
     * Null in every preset except zero6Full, zangya, zangyaPro, bardock, bardockPremium and
     * basicDevice, the ones that call withPreview.
     */
    public final PreviewConfig preview;
    public final BufferConfig buffer;
    /**
     * Every preset passes either 0.015 or -0.68 here, and each -0.68 preset also uses a delay of
     * 2000.
     */
    public final float exposureCompensation;
    public final long delayMs;
    /**
     * Enabled only for towa, zero6Full, zero6, zangya and zangyaPro, whose types have their own
     * case in CalibrationConfig. The rest, including bardock, get the disabled default group.
     */
    public final CalibrationConfig calibration;
    public final SlowMotionConfig slowMotion;
    public final ImageFormatConfig imageFormats;
    // Null when the sensor has no Photosolid tuning profile
    public final Provider<RegionSelector> regionSelectorProvider;
    public final boolean sceneDetectionSupported;
    public final boolean microvideosSupported;
    public final boolean microvideoDefault;
    public final boolean hasNavigationBar;
    public final boolean useHdrProcessor2;
    /**
     * No builder method writes burstSoundEnabled, locationDefault, soundsDefault,
     * mirrorModeDefault, skipFirstFrontResolution, logsEnabled, frontBokehMinimum8Mp,
     * greenPictureCheck or secondaryFrontCamera, so their values come only from the builder's
     * field initializers.
     */
    public final boolean burstSoundEnabled;
    public final boolean locationDefault;
    public final boolean soundsDefault;
    public final boolean mirrorModeDefault;
    public final boolean skipFirstFrontResolution;
    public final boolean logsEnabled;
    public final boolean microvideoUsesReaderSize;
    public final boolean frontBokehMinimum8Mp;
    public final boolean greenPictureCheck;
    public final boolean secondaryFrontCamera;

    /**
     * Unlike the fields above, these are not final, so code can toggle a mode after the profile is
     * built. Because the presets are shared static instances, such a change is seen by every
     * holder of that preset.
     */
    public boolean preloadEnabled;
    public boolean hdrEnabled;
    public boolean nightEnabled;
    public boolean portraitEnabled;
    public boolean panoEnabled;
    public boolean videoEnabled;
    public boolean lowLightEnabled;
    public boolean multiFrameEnabled;

    /**
     * Constructor is private to force using a builder
     *
     * @param builder the configuration builder
     */
    private DeviceConfig(DeviceConfigBuilder builder) {
        this.frontEnabled = builder.frontEnabled;
        this.rearEnabled = builder.rearEnabled;
        this.zoomEnabled = builder.zoomEnabled;
        this.flashEnabled = builder.flashEnabled;
        this.autoFocusEnabled = builder.autoFocusEnabled;
        this.sensor = builder.sensor;
        this.lens = builder.lens;
        this.timing = builder.timing;
        this.capture = builder.capture;
        this.cache = builder.cache;
        this.frame = builder.frame;
        this.preview = builder.preview;
        this.buffer = builder.buffer;
        this.exposureCompensation = builder.exposureCompensation;
        this.delayMs = builder.delayMs;
        this.calibration = builder.calibration;
        this.slowMotion = builder.slowMotion;
        this.imageFormats = builder.imageFormats;
        // Reads this.sensor, which is assigned above. Because it is a blank final field, the
        // compiler rejects reading it before that assignment, so this line must stay below it.
        // getTuningProfile runs once here for the null check and again on each Provider.get call
        // through the method reference.
        this.regionSelectorProvider = sensor != null && sensor.getTuningProfile() != null
                ? sensor::getTuningProfile : null;
        this.sceneDetectionSupported = builder.sceneDetectionSupported;
        this.microvideosSupported = builder.microvideosSupported;
        this.microvideoDefault = builder.microvideoDefault;
        this.hasNavigationBar = builder.hasNavigationBar;
        // HdrRequestBuilder sends these profiles' bracketed frames to the YUV reader, which only
        // the second HDR processor reads.
        this.useHdrProcessor2 = builder.frontEnabled;
        this.burstSoundEnabled = builder.burstSoundEnabled;
        this.locationDefault = builder.locationDefault;
        this.soundsDefault = builder.soundsDefault;
        this.mirrorModeDefault = builder.mirrorModeDefault;
        this.skipFirstFrontResolution = builder.skipFirstFrontResolution;
        this.logsEnabled = builder.logsEnabled;
        this.microvideoUsesReaderSize = builder.microvideoUsesReaderSize;
        this.frontBokehMinimum8Mp = builder.frontBokehMinimum8Mp;
        this.greenPictureCheck = builder.greenPictureCheck;
        this.secondaryFrontCamera = builder.secondaryFrontCamera;
        this.preloadEnabled = builder.preloadEnabled;
        this.hdrEnabled = builder.hdrEnabled;
        this.nightEnabled = builder.nightEnabled;
        this.portraitEnabled = builder.portraitEnabled;
        this.panoEnabled = builder.panoEnabled;
        this.videoEnabled = builder.videoEnabled;
        this.lowLightEnabled = builder.lowLightEnabled;
        this.multiFrameEnabled = builder.multiFrameEnabled;
    }

    /**
     * Package-private like the sub-builders, so profiles can only be assembled inside this
     * package. Calls may come in any order because each method sets its own fields, and a method
     * called twice keeps the last value.
     */
    static class DeviceConfigBuilder {
        private boolean frontEnabled = false;
        private boolean rearEnabled = false;
        private boolean zoomEnabled = false;
        private boolean flashEnabled = false;
        /**
         * Autofocus and video start on and are turned off only through withoutAutoFocus and
         * withoutVideo, which only zero6Full calls.
         */
        private boolean autoFocusEnabled = true;
        private Photosolid sensor;
        private Bokeh lens;
        private TimingConfig timing;
        private CaptureConfig capture;
        private CacheConfig cache;
        private FrameConfig frame;
        private PreviewConfig preview;
        private BufferConfig buffer;
        /**
         * exposureCompensation and delayMs stay 0 unless withExposure and withDelay are called;
         * every preset calls both.
         */
        private float exposureCompensation;
        private long delayMs;
        private CalibrationConfig calibration;
        private SlowMotionConfig slowMotion;
        private ImageFormatConfig imageFormats;
        private boolean sceneDetectionSupported = false;
        private boolean microvideosSupported = false;
        private boolean microvideoDefault = false;
        private boolean hasNavigationBar = false;
        // No preset changes these: burst beeps and sounds on, location and mirroring off, the
        // send-logs item shown, and no device-specific workaround.
        private boolean burstSoundEnabled = true;
        private boolean locationDefault = false;
        private boolean soundsDefault = true;
        private boolean mirrorModeDefault = false;
        private boolean skipFirstFrontResolution = false;
        private boolean logsEnabled = true;
        private boolean microvideoUsesReaderSize = false;
        private boolean frontBokehMinimum8Mp = false;
        private boolean greenPictureCheck = false;
        private boolean secondaryFrontCamera = false;
        private boolean preloadEnabled = false;
        private boolean hdrEnabled = false;
        private boolean nightEnabled = false;
        private boolean portraitEnabled = false;
        private boolean panoEnabled = false;
        private boolean videoEnabled = true;
        private boolean lowLightEnabled = false;
        private boolean multiFrameEnabled = false;

        /**
         * Besides frontEnabled, this also decides useHdrProcessor2 in the built profile.
         */
        DeviceConfigBuilder withFront() {
            frontEnabled = true;
            return this;
        }

        DeviceConfigBuilder withRear() {
            rearEnabled = true;
            return this;
        }

        DeviceConfigBuilder withZoom() {
            zoomEnabled = true;
            return this;
        }

        DeviceConfigBuilder withFlash() {
            flashEnabled = true;
            return this;
        }

        DeviceConfigBuilder withoutAutoFocus() {
            autoFocusEnabled = false;
            return this;
        }

        /**
         * Each call creates a new Photosolid for the type and replaces any earlier one. The
         * DeviceConfig constructor later turns its tuning profile into regionSelectorProvider.
         */
        DeviceConfigBuilder withSensor(DeviceType device) {
            this.sensor = new Photosolid(device);
            return this;
        }

        DeviceConfigBuilder withLens(DeviceType device) {
            this.lens = new Bokeh(device);
            return this;
        }

        /**
         * This and the other with methods taking a DeviceType each build a fresh sub-config
         * through its builder's forDevice and build. Calling one twice keeps only the last result,
         * and skipping it leaves the field null.
         */
        DeviceConfigBuilder withTiming(DeviceType device) {
            this.timing = new TimingConfig.TimingConfigBuilder()
                    .forDevice(device)
                    .build();
            return this;
        }

        DeviceConfigBuilder withCapture(DeviceType device) {
            this.capture = new CaptureConfig.CaptureConfigBuilder()
                    .forDevice(device)
                    .build();
            return this;
        }

        DeviceConfigBuilder withCache(DeviceType device) {
            this.cache = new CacheConfig.CacheConfigBuilder()
                    .forDevice(device)
                    .build();
            return this;
        }

        DeviceConfigBuilder withFrame(DeviceType device) {
            this.frame = new FrameConfig.FrameConfigBuilder()
                    .forDevice(device)
                    .build();
            return this;
        }

        DeviceConfigBuilder withPreview(DeviceType device) {
            this.preview = new PreviewConfig.PreviewConfigBuilder()
                    .forDevice(device)
                    .build();
            return this;
        }

        DeviceConfigBuilder withBuffer(DeviceType device) {
            this.buffer = new BufferConfig.BufferConfigBuilder()
                    .forDevice(device)
                    .build();
            return this;
        }

        DeviceConfigBuilder withCalibration(DeviceType device) {
            this.calibration = new CalibrationConfig.CalibrationConfigBuilder()
                    .forDevice(device)
                    .build();
            return this;
        }

        DeviceConfigBuilder withSlowMotion(DeviceType device) {
            this.slowMotion = new SlowMotionConfig.SlowMotionConfigBuilder()
                    .forDevice(device)
                    .build();
            return this;
        }

        DeviceConfigBuilder withImageFormats(DeviceType device) {
            this.imageFormats = new ImageFormatConfig.ImageFormatConfigBuilder()
                    .forDevice(device)
                    .build();
            return this;
        }

        /**
         * Only zangya, zangyaPro, bardock and bardockPremium call this.
         */
        DeviceConfigBuilder withSceneDetection() {
            this.sceneDetectionSupported = true;
            return this;
        }

        /**
         * Devices with microvideos also start with the setting on AUTO and encode at the reader size.
         */
        DeviceConfigBuilder withMicrovideos() {
            // This is the only way to set these three flags, so in a built profile they are either
            // all true or all false. zangya, zangyaPro, bardock and bardockPremium call it.
            this.microvideosSupported = true;
            this.microvideoDefault = true;
            this.microvideoUsesReaderSize = true;
            return this;
        }

        /**
         * Only bardock and bardockPremium call this.
         */
        DeviceConfigBuilder withNavigationBar() {
            this.hasNavigationBar = true;
            return this;
        }

        /**
         * Stores the value as given, without any range check.
         */
        DeviceConfigBuilder withExposure(float exposureCompensation) {
            this.exposureCompensation = exposureCompensation;
            return this;
        }

        /**
         * Stores the delay as given; the presets pass 0 or 2000.
         */
        DeviceConfigBuilder withDelay(long delayMs) {
            this.delayMs = delayMs;
            return this;
        }

        /**
         * Each mode method sets one of the mutable booleans. withPreload is used by towa,
         * zero6Full, zero6, zangya, zangyaPro and jeice.
         */
        DeviceConfigBuilder withPreload() {
            this.preloadEnabled = true;
            return this;
        }

        DeviceConfigBuilder withHdr() {
            this.hdrEnabled = true;
            return this;
        }

        /**
         * towa, zero6Full and zero6 are the presets that enable night mode.
         */
        DeviceConfigBuilder withNight() {
            this.nightEnabled = true;
            return this;
        }

        DeviceConfigBuilder withPortrait() {
            this.portraitEnabled = true;
            return this;
        }

        /**
         * Used by zero6Full, zero6, zangya, zangyaPro, bardock and bardockPremium.
         */
        DeviceConfigBuilder withPano() {
            this.panoEnabled = true;
            return this;
        }

        /**
         * Video is the one mode that starts enabled, so this is how a preset drops it; only
         * zero6Full does.
         */
        DeviceConfigBuilder withoutVideo() {
            this.videoEnabled = false;
            return this;
        }

        DeviceConfigBuilder withLowLight() {
            this.lowLightEnabled = true;
            return this;
        }

        DeviceConfigBuilder withMultiFrame() {
            this.multiFrameEnabled = true;
            return this;
        }

        /**
         * Nothing is checked here: omitted with calls leave null sub-configs and default flags.
         * Later calls on the same builder replace its fields without touching an already built
         * profile.
         */
        DeviceConfig build() {
            return new DeviceConfig(this);
        }
    }

    /**
     * Keys for every sub-builder's switch. A new constant with no case falls into the default
     * group of BufferConfig, CacheConfig, CalibrationConfig and CaptureConfig. It keeps the
     * builder defaults in PreviewConfig and TimingConfig, and gets all-zero values in FrameConfig.
     */
    public enum DeviceType {
        ZERO_6_BQ,
        TOWA,
        ZERO_6,
        JEICE,
        ZANGYA,
        ZANGYA_PRO,
        RADITZ,
        NAPPA,
        YAMCHA,
        YAMCHA_LITE,
        BARDOCK,
        BARDOCK_PREMIUM,
        GOHAN,
        TENSHI,
        CHAOZU,
        CHAOZU_LITE,
        BASIC_DEVICE
    }

    /**
     * towa sets no front camera, rear camera, sensor or preview config. Its capability flags are
     * therefore false, sensor, preview and regionSelectorProvider are null, and useHdrProcessor2
     * is false, while its calibration is enabled for three cameras.
     */
    public static final DeviceConfig towa = new DeviceConfigBuilder()
            .withLens(DeviceType.TOWA)
            .withTiming(DeviceType.TOWA)
            .withCapture(DeviceType.TOWA)
            .withCache(DeviceType.TOWA)
            .withFrame(DeviceType.TOWA)
            .withBuffer(DeviceType.TOWA)
            .withExposure(0.015f)
            .withDelay(2000)
            .withCalibration(DeviceType.TOWA)
            .withSlowMotion(DeviceType.TOWA)
            .withImageFormats(DeviceType.TOWA)
            .withPreload()
            .withNight()
            .build();

    /**
     * zero6Full is the only preset calling withZoom, withFlash, withoutAutoFocus, withHdr,
     * withPortrait, withLowLight, withMultiFrame and withoutVideo. It has a front camera, but
     * rearEnabled stays false.
     */
    public static final DeviceConfig zero6Full = new DeviceConfigBuilder()
            .withFront()
            .withZoom()
            .withFlash()
            .withoutAutoFocus()
            .withSensor(DeviceType.ZERO_6)
            .withLens(DeviceType.ZERO_6)
            .withTiming(DeviceType.ZERO_6)
            .withCapture(DeviceType.ZERO_6)
            .withCache(DeviceType.ZERO_6)
            .withFrame(DeviceType.ZERO_6)
            .withPreview(DeviceType.ZERO_6)
            .withBuffer(DeviceType.ZERO_6)
            .withExposure(0.015f)
            .withDelay(0)
            .withCalibration(DeviceType.ZERO_6)
            .withSlowMotion(DeviceType.ZERO_6)
            .withImageFormats(DeviceType.ZERO_6)
            .withPreload()
            .withHdr()
            .withNight()
            .withPortrait()
            .withoutVideo()
            .withLowLight()
            .withPano()
            .withMultiFrame()
            .build();

    /**
     * zero6 shares ZERO_6 sub-configs with zero6Full but adds withRear and skips withPreview, so
     * preview is null. Among the modes it enables only preload, night and pano.
     */
    public static final DeviceConfig zero6 = new DeviceConfigBuilder()
            .withFront()
            .withRear()
            .withSensor(DeviceType.ZERO_6)
            .withLens(DeviceType.ZERO_6)
            .withTiming(DeviceType.ZERO_6)
            .withCapture(DeviceType.ZERO_6)
            .withCache(DeviceType.ZERO_6)
            .withFrame(DeviceType.ZERO_6)
            .withBuffer(DeviceType.ZERO_6)
            .withExposure(0.015f)
            .withDelay(0)
            .withCalibration(DeviceType.ZERO_6)
            .withSlowMotion(DeviceType.ZERO_6)
            .withImageFormats(DeviceType.ZERO_6)
            .withPreload()
            .withNight()
            .withPano()
            .build();

    /**
     * zangya and zangyaPro use the same chain and differ only in the DeviceType passed to each
     * sub-builder.
     */
    public static final DeviceConfig zangya = new DeviceConfigBuilder()
            .withFront()
            .withRear()
            .withSensor(DeviceType.ZANGYA)
            .withLens(DeviceType.ZANGYA)
            .withTiming(DeviceType.ZANGYA)
            .withCapture(DeviceType.ZANGYA)
            .withCache(DeviceType.ZANGYA)
            .withFrame(DeviceType.ZANGYA)
            .withPreview(DeviceType.ZANGYA)
            .withBuffer(DeviceType.ZANGYA)
            .withExposure(0.015f)
            .withDelay(0)
            .withCalibration(DeviceType.ZANGYA)
            .withSlowMotion(DeviceType.ZANGYA)
            .withImageFormats(DeviceType.ZANGYA)
            .withPreload()
            .withPano()
            .withSceneDetection()
            .withMicrovideos()
            .build();

    public static final DeviceConfig zangyaPro = new DeviceConfigBuilder()
            .withFront()
            .withRear()
            .withSensor(DeviceType.ZANGYA_PRO)
            .withLens(DeviceType.ZANGYA_PRO)
            .withTiming(DeviceType.ZANGYA_PRO)
            .withCapture(DeviceType.ZANGYA_PRO)
            .withCache(DeviceType.ZANGYA_PRO)
            .withFrame(DeviceType.ZANGYA_PRO)
            .withPreview(DeviceType.ZANGYA_PRO)
            .withBuffer(DeviceType.ZANGYA_PRO)
            .withExposure(0.015f)
            .withDelay(0)
            .withCalibration(DeviceType.ZANGYA_PRO)
            .withSlowMotion(DeviceType.ZANGYA_PRO)
            .withImageFormats(DeviceType.ZANGYA_PRO)
            .withPreload()
            .withPano()
            .withSceneDetection()
            .withMicrovideos()
            .build();

    /**
     * jeice uses the same chain as raditz but with an exposure of 0.015 and preload enabled. With
     * no sensor, its regionSelectorProvider is null.
     */
    public static final DeviceConfig jeice = new DeviceConfigBuilder()
            .withLens(DeviceType.JEICE)
            .withTiming(DeviceType.JEICE)
            .withCapture(DeviceType.JEICE)
            .withCache(DeviceType.JEICE)
            .withFrame(DeviceType.JEICE)
            .withBuffer(DeviceType.JEICE)
            .withExposure(0.015f)
            .withDelay(2000)
            .withCalibration(DeviceType.JEICE)
            .withSlowMotion(DeviceType.JEICE)
            .withImageFormats(DeviceType.JEICE)
            .withPreload()
            .build();

    /**
     * raditz, nappa, yamcha, yamchaLite, gohan, tenshi, chaozu and chaozuLite share this chain
     * with -0.68 and 2000 and differ only in DeviceType. None calls withFront, withSensor,
     * withPreview or any mode method, so preloadEnabled is false and videoEnabled stays true.
     */
    public static final DeviceConfig raditz = new DeviceConfigBuilder()
            .withLens(DeviceType.RADITZ)
            .withTiming(DeviceType.RADITZ)
            .withCapture(DeviceType.RADITZ)
            .withCache(DeviceType.RADITZ)
            .withFrame(DeviceType.RADITZ)
            .withBuffer(DeviceType.RADITZ)
            .withExposure(-0.68f)
            .withDelay(2000)
            .withCalibration(DeviceType.RADITZ)
            .withSlowMotion(DeviceType.RADITZ)
            .withImageFormats(DeviceType.RADITZ)
            .build();

    public static final DeviceConfig nappa = new DeviceConfigBuilder()
            .withLens(DeviceType.NAPPA)
            .withTiming(DeviceType.NAPPA)
            .withCapture(DeviceType.NAPPA)
            .withCache(DeviceType.NAPPA)
            .withFrame(DeviceType.NAPPA)
            .withBuffer(DeviceType.NAPPA)
            .withExposure(-0.68f)
            .withDelay(2000)
            .withCalibration(DeviceType.NAPPA)
            .withSlowMotion(DeviceType.NAPPA)
            .withImageFormats(DeviceType.NAPPA)
            .build();

    /**
     * Same shape as raditz; its TimingConfig gives timeoutMs 850 with legacyMode on.
     */
    public static final DeviceConfig yamcha = new DeviceConfigBuilder()
            .withLens(DeviceType.YAMCHA)
            .withTiming(DeviceType.YAMCHA)
            .withCapture(DeviceType.YAMCHA)
            .withCache(DeviceType.YAMCHA)
            .withFrame(DeviceType.YAMCHA)
            .withBuffer(DeviceType.YAMCHA)
            .withExposure(-0.68f)
            .withDelay(2000)
            .withCalibration(DeviceType.YAMCHA)
            .withSlowMotion(DeviceType.YAMCHA)
            .withImageFormats(DeviceType.YAMCHA)
            .build();

    /**
     * Same shape as raditz; its TimingConfig turns autoExposure off and leaves timeoutMs at 0.
     */
    public static final DeviceConfig yamchaLite = new DeviceConfigBuilder()
            .withLens(DeviceType.YAMCHA_LITE)
            .withTiming(DeviceType.YAMCHA_LITE)
            .withCapture(DeviceType.YAMCHA_LITE)
            .withCache(DeviceType.YAMCHA_LITE)
            .withFrame(DeviceType.YAMCHA_LITE)
            .withBuffer(DeviceType.YAMCHA_LITE)
            .withExposure(-0.68f)
            .withDelay(2000)
            .withCalibration(DeviceType.YAMCHA_LITE)
            .withSlowMotion(DeviceType.YAMCHA_LITE)
            .withImageFormats(DeviceType.YAMCHA_LITE)
            .build();

    /**
     * bardock and bardockPremium are the only presets with a navigation bar; unlike zangya, they
     * do not call withPreload.
     */
    public static final DeviceConfig bardock = new DeviceConfigBuilder()
            .withFront()
            .withRear()
            .withSensor(DeviceType.BARDOCK)
            .withLens(DeviceType.BARDOCK)
            .withTiming(DeviceType.BARDOCK)
            .withCapture(DeviceType.BARDOCK)
            .withCache(DeviceType.BARDOCK)
            .withFrame(DeviceType.BARDOCK)
            .withPreview(DeviceType.BARDOCK)
            .withBuffer(DeviceType.BARDOCK)
            .withExposure(0.015f)
            .withDelay(0)
            .withCalibration(DeviceType.BARDOCK)
            .withSlowMotion(DeviceType.BARDOCK)
            .withImageFormats(DeviceType.BARDOCK)
            .withPano()
            .withSceneDetection()
            .withMicrovideos()
            .withNavigationBar()
            .build();

    /**
     * Same chain as bardock, with BARDOCK_PREMIUM passed to each sub-builder.
     */
    public static final DeviceConfig bardockPremium = new DeviceConfigBuilder()
            .withFront()
            .withRear()
            .withSensor(DeviceType.BARDOCK_PREMIUM)
            .withLens(DeviceType.BARDOCK_PREMIUM)
            .withTiming(DeviceType.BARDOCK_PREMIUM)
            .withCapture(DeviceType.BARDOCK_PREMIUM)
            .withCache(DeviceType.BARDOCK_PREMIUM)
            .withFrame(DeviceType.BARDOCK_PREMIUM)
            .withPreview(DeviceType.BARDOCK_PREMIUM)
            .withBuffer(DeviceType.BARDOCK_PREMIUM)
            .withExposure(0.015f)
            .withDelay(0)
            .withCalibration(DeviceType.BARDOCK_PREMIUM)
            .withSlowMotion(DeviceType.BARDOCK_PREMIUM)
            .withImageFormats(DeviceType.BARDOCK_PREMIUM)
            .withPano()
            .withSceneDetection()
            .withMicrovideos()
            .withNavigationBar()
            .build();

    /**
     * Same shape as raditz; its TimingConfig has timeoutMs 900 without legacy mode.
     */
    public static final DeviceConfig gohan = new DeviceConfigBuilder()
            .withLens(DeviceType.GOHAN)
            .withTiming(DeviceType.GOHAN)
            .withCapture(DeviceType.GOHAN)
            .withCache(DeviceType.GOHAN)
            .withFrame(DeviceType.GOHAN)
            .withBuffer(DeviceType.GOHAN)
            .withExposure(-0.68f)
            .withDelay(2000)
            .withCalibration(DeviceType.GOHAN)
            .withSlowMotion(DeviceType.GOHAN)
            .withImageFormats(DeviceType.GOHAN)
            .build();

    /**
     * Same shape as raditz; its TimingConfig gives timeoutMs 350 with legacyMode on, as for raditz
     * and nappa.
     */
    public static final DeviceConfig tenshi = new DeviceConfigBuilder()
            .withLens(DeviceType.TENSHI)
            .withTiming(DeviceType.TENSHI)
            .withCapture(DeviceType.TENSHI)
            .withCache(DeviceType.TENSHI)
            .withFrame(DeviceType.TENSHI)
            .withBuffer(DeviceType.TENSHI)
            .withExposure(-0.68f)
            .withDelay(2000)
            .withCalibration(DeviceType.TENSHI)
            .withSlowMotion(DeviceType.TENSHI)
            .withImageFormats(DeviceType.TENSHI)
            .build();

    /**
     * Same shape as raditz; its TimingConfig has timeoutMs 850 with legacyMode on.
     */
    public static final DeviceConfig chaozu = new DeviceConfigBuilder()
            .withLens(DeviceType.CHAOZU)
            .withTiming(DeviceType.CHAOZU)
            .withCapture(DeviceType.CHAOZU)
            .withCache(DeviceType.CHAOZU)
            .withFrame(DeviceType.CHAOZU)
            .withBuffer(DeviceType.CHAOZU)
            .withExposure(-0.68f)
            .withDelay(2000)
            .withCalibration(DeviceType.CHAOZU)
            .withSlowMotion(DeviceType.CHAOZU)
            .withImageFormats(DeviceType.CHAOZU)
            .build();

    /**
     * Same shape as raditz; its TimingConfig turns autoExposure off and leaves timeoutMs at 0.
     */
    public static final DeviceConfig chaozuLite = new DeviceConfigBuilder()
            .withLens(DeviceType.CHAOZU_LITE)
            .withTiming(DeviceType.CHAOZU_LITE)
            .withCapture(DeviceType.CHAOZU_LITE)
            .withCache(DeviceType.CHAOZU_LITE)
            .withFrame(DeviceType.CHAOZU_LITE)
            .withBuffer(DeviceType.CHAOZU_LITE)
            .withExposure(-0.68f)
            .withDelay(2000)
            .withCalibration(DeviceType.CHAOZU_LITE)
            .withSlowMotion(DeviceType.CHAOZU_LITE)
            .withImageFormats(DeviceType.CHAOZU_LITE)
            .build();

    /**
     * basicDevice is the only preset with a sensor and a preview config but neither a front nor a
     * rear camera, so useHdrProcessor2 is false. Its PreviewConfig keeps threadCount 0 and
     * maxWdrImages 1, because BASIC_DEVICE has no case there.
     */
    public static final DeviceConfig basicDevice = new DeviceConfigBuilder()
            .withSensor(DeviceType.BASIC_DEVICE)
            .withLens(DeviceType.BASIC_DEVICE)
            .withTiming(DeviceType.BASIC_DEVICE)
            .withCapture(DeviceType.BASIC_DEVICE)
            .withCache(DeviceType.BASIC_DEVICE)
            .withFrame(DeviceType.BASIC_DEVICE)
            .withPreview(DeviceType.BASIC_DEVICE)
            .withBuffer(DeviceType.BASIC_DEVICE)
            .withExposure(-0.68f)
            .withDelay(2000)
            .withCalibration(DeviceType.BASIC_DEVICE)
            .withSlowMotion(DeviceType.BASIC_DEVICE)
            .withImageFormats(DeviceType.BASIC_DEVICE)
            .build();
}

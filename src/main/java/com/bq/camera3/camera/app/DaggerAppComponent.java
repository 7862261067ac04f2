/*
 * Builds the app's object graph by wiring factory classes with Dagger's runtime helpers, then
 * serves it through AppComponent: the dispatcher, the class-keyed map of app-wide stores, the
 * support lenses, and a new per-activity CameraComponent on request. The constructor runs
 * initialize() once. That method only creates providers and calls no get(), so nothing in the
 * graph exists until App asks for the dispatcher and the store map. Bindings that form cycles
 * start as DelegateFactory placeholders that later steps fill in. Every DoubleCheck-wrapped
 * provider yields one instance for the life of this component.
 */
package com.bq.camera3.camera.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.bq.camera3.camera.CameraComponent;
import com.bq.camera3.camera.analytics.AnalyticsController;
import com.bq.camera3.camera.analytics.AnalyticsStore;
import com.bq.camera3.camera.analytics.AnalyticsStoreFactory;
import com.bq.camera3.camera.analytics.AnalyticsStoreMembersInjector;
import com.bq.camera3.camera.analytics.FirebaseAnalyticsController;
import com.bq.camera3.camera.analytics.TrackerFactory;
import com.bq.camera3.camera.battery.BatteryController;
import com.bq.camera3.camera.battery.BatteryStateFactory;
import com.bq.camera3.camera.battery.BatteryStore;
import com.bq.camera3.camera.battery.BatteryStoreFactory;
import com.bq.camera3.camera.battery.BatteryStoreMembersInjectorFactory;
import com.bq.camera3.camera.battery.BatteryStoreProviderFactory;
import com.bq.camera3.camera.battery.SystemBatteryController;
import com.bq.camera3.camera.battery.SystemBatteryControllerFactory;
import com.bq.camera3.camera.codescanner.CodeScanner;
import com.bq.camera3.camera.codescanner.CodeScannerPlugin;
import com.bq.camera3.camera.codescanner.CodeScannerPluginFactory;
import com.bq.camera3.camera.codescanner.CodeScannerPluginModuleFactory;
import com.bq.camera3.camera.controls.CommonControlsBindingFactory;
import com.bq.camera3.camera.controls.CommonControlsPlugin;
import com.bq.camera3.camera.controls.CommonControlsPluginFactory;
import com.bq.camera3.camera.controls.GoogleLensBindingFactory;
import com.bq.camera3.camera.controls.GoogleLensPlugin;
import com.bq.camera3.camera.controls.GoogleLensPluginFactory;
import com.bq.camera3.camera.controls.PanoramaBindingFactory;
import com.bq.camera3.camera.controls.PanoramaControlsPlugin;
import com.bq.camera3.camera.controls.PanoramaControlsPluginFactory;
import com.bq.camera3.camera.controls.PhotoControlsPlugin;
import com.bq.camera3.camera.controls.PhotoControlsPluginFactory;
import com.bq.camera3.camera.controls.PhotoControlsProviderFactory;
import com.bq.camera3.camera.controls.PortraitControlsPlugin;
import com.bq.camera3.camera.controls.PortraitControlsPluginFactory;
import com.bq.camera3.camera.controls.PortraitControlsProviderFactory;
import com.bq.camera3.camera.controls.SwitchCameraPlugin;
import com.bq.camera3.camera.controls.SwitchCameraPluginFactory;
import com.bq.camera3.camera.controls.SwitchCameraProviderFactory;
import com.bq.camera3.camera.controls.SwitchInputTypePlugin;
import com.bq.camera3.camera.controls.SwitchInputTypePluginFactory;
import com.bq.camera3.camera.controls.SwitchInputTypeProviderFactory;
import com.bq.camera3.camera.controls.VideoControlsBindingFactory;
import com.bq.camera3.camera.controls.VideoControlsPlugin;
import com.bq.camera3.camera.controls.VideoControlsPluginFactory;
import com.bq.camera3.camera.controls.ZoomControlsBindingFactory;
import com.bq.camera3.camera.controls.ZoomControlsPlugin;
import com.bq.camera3.camera.controls.ZoomControlsPluginFactory;
import com.bq.camera3.camera.core.RootViewControllerPlugin;
import com.bq.camera3.camera.core.RootViewControllerPluginFactory;
import com.bq.camera3.camera.core.RootViewControllerProviderFactory;
import com.bq.camera3.camera.external.ExternalAppsPlugin;
import com.bq.camera3.camera.external.ExternalAppsPluginFactory;
import com.bq.camera3.camera.hardware.CameraController;
import com.bq.camera3.camera.hardware.CameraControllerImpl;
import com.bq.camera3.camera.hardware.CameraControllerImpl_Factory;
import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.CameraStoreModule_ProvideControllerFactory;
import com.bq.camera3.camera.hardware.CameraStoreModule_ProvideStoreFactory;
import com.bq.camera3.camera.hardware.CameraStore_Factory;
import com.bq.camera3.camera.hardware.CameraStore_MembersInjector;
import com.bq.camera3.camera.hardware.auxcamera.AuxCameraController;
import com.bq.camera3.camera.hardware.auxcamera.AuxCameraControllerFactory;
import com.bq.camera3.camera.hardware.auxcamera.AuxCameraControllerImpl;
import com.bq.camera3.camera.hardware.auxcamera.AuxCameraFactory;
import com.bq.camera3.camera.hardware.auxcamera.AuxCameraStatusFactory;
import com.bq.camera3.camera.hardware.auxcamera.AuxCameraStore;
import com.bq.camera3.camera.hardware.auxcamera.AuxCameraStoreFactory;
import com.bq.camera3.camera.hardware.auxcamera.AuxCameraStoreMembersInjector;
import com.bq.camera3.camera.hardware.auxcamera.AuxCameraStoreProviderFactory;
import com.bq.camera3.camera.hardware.auxcamera.AuxCaptureRequestBuilder;
import com.bq.camera3.camera.hardware.auxcamera.AuxCaptureRequestBuilderFactory;
import com.bq.camera3.camera.hardware.auxcamera.AuxPhotosolidOutput;
import com.bq.camera3.camera.hardware.bokeh.BokehController;
import com.bq.camera3.camera.hardware.bokeh.BokehDualCameraStore;
import com.bq.camera3.camera.hardware.bokeh.BokehDualCameraStore_Factory;
import com.bq.camera3.camera.hardware.bokeh.BokehDualCameraStore_MembersInjector;
import com.bq.camera3.camera.hardware.bokeh.BokehDualCameraStore_ProvideStoreFactory;
import com.bq.camera3.camera.hardware.bokeh.BokehEngineModule_ProvideEngineFactory;
import com.bq.camera3.camera.hardware.bokeh.BokehFrameListener;
import com.bq.camera3.camera.hardware.bokeh.BokehModule_ProvideEngineFactory;
import com.bq.camera3.camera.hardware.bokeh.BokehModule_ProvideStoreFactory;
import com.bq.camera3.camera.hardware.bokeh.BokehPreviewEngine;
import com.bq.camera3.camera.hardware.bokeh.BokehPreviewEngine_Factory;
import com.bq.camera3.camera.hardware.bokeh.BokehSingleCameraEngine;
import com.bq.camera3.camera.hardware.bokeh.BokehSingleCameraEngine_Factory;
import com.bq.camera3.camera.hardware.bokeh.BokehSingleCameraStore;
import com.bq.camera3.camera.hardware.bokeh.BokehSingleCameraStore_Factory;
import com.bq.camera3.camera.hardware.bokeh.BokehSingleCameraStore_MembersInjector;
import com.bq.camera3.camera.hardware.dualcamera.DualAuxCameraController;
import com.bq.camera3.camera.hardware.dualcamera.DualAuxCameraController_Factory;
import com.bq.camera3.camera.hardware.dualcamera.DualCameraController;
import com.bq.camera3.camera.hardware.dualcamera.DualCameraOperationsModule_Factory;
import com.bq.camera3.camera.hardware.dualcamera.DualCameraStore;
import com.bq.camera3.camera.hardware.dualcamera.DualCameraStore_Factory;
import com.bq.camera3.camera.hardware.dualcamera.DualCameraStore_MembersInjector;
import com.bq.camera3.camera.hardware.dualcamera.StoreModule_Factory;
import com.bq.camera3.camera.hardware.focusandexposure.AfAeLockPlugin;
import com.bq.camera3.camera.hardware.focusandexposure.AfAeLockPluginBridgeFactory;
import com.bq.camera3.camera.hardware.focusandexposure.AfAeLockPluginFactory;
import com.bq.camera3.camera.hardware.focusandexposure.common3a.FocusControllerFactory;
import com.bq.camera3.camera.hardware.focusandexposure.common3a.ThreeAController;
import com.bq.camera3.camera.hardware.focusandexposure.common3a.ThreeAControllerContract;
import com.bq.camera3.camera.hardware.focusandexposure.common3a.ThreeAPlugin;
import com.bq.camera3.camera.hardware.focusandexposure.common3a.ThreeAPluginFactory;
import com.bq.camera3.camera.hardware.focusandexposure.common3a.ThreeAPluginServiceFactory;
import com.bq.camera3.camera.hardware.focusandexposure.common3a.ThreeAStore;
import com.bq.camera3.camera.hardware.focusandexposure.common3a.ThreeAStoreFactory;
import com.bq.camera3.camera.hardware.focusandexposure.common3a.ThreeAStoreMembersInjector;
import com.bq.camera3.camera.hardware.focusandexposure.facedetection.FaceDetectionBaseStoreFactory;
import com.bq.camera3.camera.hardware.focusandexposure.facedetection.FaceDetectionController;
import com.bq.camera3.camera.hardware.focusandexposure.facedetection.FaceDetectionControllerFactory;
import com.bq.camera3.camera.hardware.focusandexposure.facedetection.FaceDetectionControllerImpl;
import com.bq.camera3.camera.hardware.focusandexposure.facedetection.FaceDetectionControllerImpl_Factory;
import com.bq.camera3.camera.hardware.focusandexposure.facedetection.FaceDetectionPlugin;
import com.bq.camera3.camera.hardware.focusandexposure.facedetection.FaceDetectionPluginFactory;
import com.bq.camera3.camera.hardware.focusandexposure.facedetection.FaceDetectionPluginProvidesFactory;
import com.bq.camera3.camera.hardware.focusandexposure.facedetection.FaceDetectionStore;
import com.bq.camera3.camera.hardware.focusandexposure.facedetection.FaceDetectionStoreFactory;
import com.bq.camera3.camera.hardware.focusandexposure.facedetection.FaceDetectionStoreMembersInjector;
import com.bq.camera3.camera.hardware.perflock.PerflockStore;
import com.bq.camera3.camera.hardware.perflock.PerflockStoreFactory;
import com.bq.camera3.camera.hardware.perflock.PerflockStoreMembersInjector;
import com.bq.camera3.camera.hardware.session.SessionController;
import com.bq.camera3.camera.hardware.session.SessionControllerImpl;
import com.bq.camera3.camera.hardware.session.SessionStore;
import com.bq.camera3.camera.hardware.session.SessionStoreFactory;
import com.bq.camera3.camera.hardware.session.output.CameraMode;
import com.bq.camera3.camera.hardware.session.output.buffer.ImageMatcher;
import com.bq.camera3.camera.hardware.session.output.panorama.PanoramaRequestBuilder;
import com.bq.camera3.camera.hardware.session.output.panorama.PanoramaRequestBuilderFactory;
import com.bq.camera3.camera.hardware.session.output.panorama.PanoramaStore;
import com.bq.camera3.camera.hardware.session.output.panorama.PanoramaStoreFactory;
import com.bq.camera3.camera.hardware.session.output.panorama.PanoramaStoreMembersInjector;
import com.bq.camera3.camera.hardware.session.output.panorama.ProvidedStoreFactory;
import com.bq.camera3.camera.hardware.session.output.photo.AuxCameraPhotoProvider;
import com.bq.camera3.camera.hardware.session.output.photo.BeautyPhotoProvider;
import com.bq.camera3.camera.hardware.session.output.photo.BokehAltPhotoProvider;
import com.bq.camera3.camera.hardware.session.output.photo.BokehPhotoProvider;
import com.bq.camera3.camera.hardware.session.output.photo.BurstModeSettingsProvider;
import com.bq.camera3.camera.hardware.session.output.photo.BurstPhotoProvider;
import com.bq.camera3.camera.hardware.session.output.photo.CaptureRequestBuilder;
import com.bq.camera3.camera.hardware.session.output.photo.CodeScannerProvider;
import com.bq.camera3.camera.hardware.session.output.photo.DefaultModeSettingsProvider;
import com.bq.camera3.camera.hardware.session.output.photo.HdrProcessorProvider;
import com.bq.camera3.camera.hardware.session.output.photo.MicrovideoInfoFactory;
import com.bq.camera3.camera.hardware.session.output.photo.MicrovideoModeSettingsProvider;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoCaptureSession;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoLensFactory;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoOutput;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoOutputFactory;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoSessionFactory;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoSettingsFactory;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoStatusFactory;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoStore;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoStoreEntryFactory;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoStoreFactory;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoStoreFactory2;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoStoreMembersInjector;
import com.bq.camera3.camera.hardware.session.output.photo.PhotosolidSourceFactory;
import com.bq.camera3.camera.hardware.session.output.photo.PipelineController;
import com.bq.camera3.camera.hardware.session.output.photo.PortraitModeSettingsProvider;
import com.bq.camera3.camera.hardware.session.output.photo.PrecaptureController;
import com.bq.camera3.camera.hardware.session.output.photo.PrecaptureControllerFactory;
import com.bq.camera3.camera.hardware.session.output.photo.StoreFactory;
import com.bq.camera3.camera.hardware.session.output.photo.TimerModeSettingsProvider;
import com.bq.camera3.camera.hardware.session.output.photo.WdrSourceFactory;
import com.bq.camera3.camera.hardware.session.output.photo.b.BeautyControllerFactory;
import com.bq.camera3.camera.hardware.session.output.photo.beauty.BeautyEngine;
import com.bq.camera3.camera.hardware.session.output.photo.beauty.BeautyModuleProvider;
import com.bq.camera3.camera.hardware.session.output.photo.beauty.BeautyPreviewEngine;
import com.bq.camera3.camera.hardware.session.output.photo.beauty.BeautyPreviewEngineFactory;
import com.bq.camera3.camera.hardware.session.output.photo.beauty.BeautyStore;
import com.bq.camera3.camera.hardware.session.output.photo.beauty.BeautyStoreAsStoreProvider;
import com.bq.camera3.camera.hardware.session.output.photo.beauty.BeautyStoreFactory;
import com.bq.camera3.camera.hardware.session.output.photo.beauty.BeautyStoreMembersInjector;
import com.bq.camera3.camera.hardware.session.output.photo.beauty.BeautyYuvCapture;
import com.bq.camera3.camera.hardware.session.output.photo.beauty.BeautyYuvCaptureFactory;
import com.bq.camera3.camera.hardware.session.output.photo.beauty.PhotoRequestFactory;
import com.bq.camera3.camera.hardware.session.output.photo.beauty.PhotoRequestFactoryProvider;
import com.bq.camera3.camera.hardware.session.output.photo.beauty.PreviewRequestFactory;
import com.bq.camera3.camera.hardware.session.output.photo.beauty.PreviewRequestFactoryProvider;
import com.bq.camera3.camera.hardware.session.output.photo.bokeh.BokehCaptureController;
import com.bq.camera3.camera.hardware.session.output.photo.bokeh.BokehMasterPreviewRequestBuilder;
import com.bq.camera3.camera.hardware.session.output.photo.bokeh.BokehMasterPreviewRequestBuilderFactory;
import com.bq.camera3.camera.hardware.session.output.photo.bokeh.BokehRequestBuilder;
import com.bq.camera3.camera.hardware.session.output.photo.bokeh.BokehRequestBuilderFactory;
import com.bq.camera3.camera.hardware.session.output.photo.bokeh.BokehSingleCameraPreviewRequestsFactory;
import com.bq.camera3.camera.hardware.session.output.photo.bokeh.BokehSingleCameraProcessor;
import com.bq.camera3.camera.hardware.session.output.photo.bokeh.BokehSingleCameraProcessorFactory;
import com.bq.camera3.camera.hardware.session.output.photo.bokeh.BokehSlavePreviewRequestBuilder;
import com.bq.camera3.camera.hardware.session.output.photo.bokeh.BokehSlavePreviewRequestBuilderFactory;
import com.bq.camera3.camera.hardware.session.output.photo.bokeh.BokehSnapshotFactory;
import com.bq.camera3.camera.hardware.session.output.photo.bokeh.BokehSnapshotRequestBuilder;
import com.bq.camera3.camera.hardware.session.output.photo.bokeh.BokehSnapshotRequestBuilderFactory;
import com.bq.camera3.camera.hardware.session.output.photo.bokeh.PortraitRequestBuilder;
import com.bq.camera3.camera.hardware.session.output.photo.burst.BurstCaptureController;
import com.bq.camera3.camera.hardware.session.output.photo.burst.BurstOutputFactory;
import com.bq.camera3.camera.hardware.session.output.photo.burst.BurstRequestFactory;
import com.bq.camera3.camera.hardware.session.output.photo.capture.CaptureHandlerDependencies;
import com.bq.camera3.camera.hardware.session.output.photo.capture.CaptureHandlerDependenciesFactory;
import com.bq.camera3.camera.hardware.session.output.photo.capture.LuckyShotCapture;
import com.bq.camera3.camera.hardware.session.output.photo.capture.LuckyShotCaptureFactory;
import com.bq.camera3.camera.hardware.session.output.photo.facebeauty.FaceBeautyModule;
import com.bq.camera3.camera.hardware.session.output.photo.facebeauty.FaceBeautyModuleProvider;
import com.bq.camera3.camera.hardware.session.output.photo.facebeauty.FaceBeautyProcessor;
import com.bq.camera3.camera.hardware.session.output.photo.facebeauty.FaceBeautyProcessorImpl;
import com.bq.camera3.camera.hardware.session.output.photo.facebeauty.FaceBeautyProcessorImpl_Factory;
import com.bq.camera3.camera.hardware.session.output.photo.hdr.HdrCaptureFactory;
import com.bq.camera3.camera.hardware.session.output.photo.hdr.HdrCaptureProcessor2;
import com.bq.camera3.camera.hardware.session.output.photo.hdr.HdrController;
import com.bq.camera3.camera.hardware.session.output.photo.hdr.HdrOutputFactory;
import com.bq.camera3.camera.hardware.session.output.photo.hdr.HdrPhotoOutput;
import com.bq.camera3.camera.hardware.session.output.photo.hdr.HdrProcessor_Factory;
import com.bq.camera3.camera.hardware.session.output.photo.hdr.HdrRequestBuilder;
import com.bq.camera3.camera.hardware.session.output.photo.hdr.HdrRequestBuilderFactory;
import com.bq.camera3.camera.hardware.session.output.photo.jpeg.CaptureRequestFactory;
import com.bq.camera3.camera.hardware.session.output.photo.jpeg.JpegCaptureSession;
import com.bq.camera3.camera.hardware.session.output.photo.jpeg.JpegCaptureSessionFactory;
import com.bq.camera3.camera.hardware.session.output.photo.microvideo.MicrovideoEncoder;
import com.bq.camera3.camera.hardware.session.output.photo.microvideo.MicrovideoEncoderFactory;
import com.bq.camera3.camera.hardware.session.output.photo.microvideo.MicrovideoSession;
import com.bq.camera3.camera.hardware.session.output.photo.model.CaptureType;
import com.bq.camera3.camera.hardware.session.output.photo.photosolid.PhotosolidSessionFactory;
import com.bq.camera3.camera.hardware.session.output.photo.photosolid.PhotosolidSource;
import com.bq.camera3.camera.hardware.session.output.photo.photosolid.ReprocessRequestBuilder;
import com.bq.camera3.camera.hardware.session.output.photo.photosolid.ReprocessRequestBuilderFactory;
import com.bq.camera3.camera.hardware.session.output.photo.preview.PhotoPreviewFactory;
import com.bq.camera3.camera.hardware.session.output.photo.preview.PreviewRequestBuilder;
import com.bq.camera3.camera.hardware.session.output.photo.snapshot.SnapshotCapture;
import com.bq.camera3.camera.hardware.session.output.photo.snapshot.SnapshotCaptureFactory;
import com.bq.camera3.camera.hardware.session.output.photo.snapshot.SnapshotRequestBuilder;
import com.bq.camera3.camera.hardware.session.output.photo.snapshot.SnapshotRequestBuilderFactory;
import com.bq.camera3.camera.hardware.session.output.photo.wdr.WdrCaptureRequestBuilder;
import com.bq.camera3.camera.hardware.session.output.photo.wdr.WdrCaptureRequestBuilderFactory;
import com.bq.camera3.camera.hardware.session.output.photo.wdr.WdrProcessor;
import com.bq.camera3.camera.hardware.session.output.photo.wdr.WdrProcessorFactory;
import com.bq.camera3.camera.hardware.session.output.video.MediaRecorderOutput;
import com.bq.camera3.camera.hardware.session.output.video.MediaRecorderOutputFactory;
import com.bq.camera3.camera.hardware.session.output.video.VideoCaptureRequestBuilder;
import com.bq.camera3.camera.hardware.session.output.video.VideoCaptureRequestBuilderFactory;
import com.bq.camera3.camera.hardware.session.output.video.VideoController;
import com.bq.camera3.camera.hardware.session.output.video.VideoModuleFastMotionFactory;
import com.bq.camera3.camera.hardware.session.output.video.VideoModulePhotoFactory;
import com.bq.camera3.camera.hardware.session.output.video.VideoModuleSecondaryFactory;
import com.bq.camera3.camera.hardware.session.output.video.VideoOutput;
import com.bq.camera3.camera.hardware.session.output.video.VideoOutputController;
import com.bq.camera3.camera.hardware.session.output.video.VideoOutputControllerFactory;
import com.bq.camera3.camera.hardware.session.output.video.VideoOutputProvider;
import com.bq.camera3.camera.hardware.session.output.video.VideoRecorderProvider;
import com.bq.camera3.camera.hardware.session.output.video.VideoSessionProvider;
import com.bq.camera3.camera.hardware.session.output.video.VideoStore;
import com.bq.camera3.camera.hardware.session.output.video.VideoStoreFactory;
import com.bq.camera3.camera.hardware.session.output.video.VideoStoreMembersInjector;
import com.bq.camera3.camera.hardware.session.output.video.VideoStoreProvider;
import com.bq.camera3.camera.hardware.session.output.video.config.RecordingMode;
import com.bq.camera3.camera.hardware.session.output.video.fastmotion.FastMotionMerger;
import com.bq.camera3.camera.hardware.session.output.video.fastmotion.FastMotionVideoOutput;
import com.bq.camera3.camera.hardware.session.output.video.fastmotion.FastMotionVideoOutputFactory;
import com.bq.camera3.camera.hardware.session.output.video.fastmotion.MediaMergerFactory;
import com.bq.camera3.camera.hardware.session.output.video.fastmotion.MediaMergerStore;
import com.bq.camera3.camera.hardware.session.output.video.fastmotion.MediaMergerStoreFactory;
import com.bq.camera3.camera.hardware.session.output.video.fastmotion.MediaMergerStoreMembersInjector;
import com.bq.camera3.camera.hardware.session.output.video.fastmotion.merging.FastMotionMergerImpl;
import com.bq.camera3.camera.hardware.session.output.video.slowmotion.SlowMotionOutput;
import com.bq.camera3.camera.hardware.session.output.video.slowmotion.SlowMotionOutputFactory;
import com.bq.camera3.camera.hardware.session.output.video.timelapse.TimeLapseRecorder;
import com.bq.camera3.camera.hardware.session.output.video.timelapse.TimeLapseRecorderFactory;
import com.bq.camera3.camera.hardwarekeys.HardwareKeysHandler;
import com.bq.camera3.camera.hardwarekeys.HardwareKeysPlugin;
import com.bq.camera3.camera.hardwarekeys.HardwareKeysPluginFactory;
import com.bq.camera3.camera.hardwarekeys.PanoramaHardwareKeysHandler;
import com.bq.camera3.camera.hardwarekeys.PanoramaHardwareKeysHandlerFactory;
import com.bq.camera3.camera.hardwarekeys.PhotoHardwareKeysHandler;
import com.bq.camera3.camera.hardwarekeys.PhotoHardwareKeysHandlerFactory;
import com.bq.camera3.camera.hardwarekeys.PhotoVolumeKeyHandler;
import com.bq.camera3.camera.hardwarekeys.PhotoVolumeKeyHandlerFactory;
import com.bq.camera3.camera.hardwarekeys.VideoHardwareKeysHandler;
import com.bq.camera3.camera.hardwarekeys.VideoHardwareKeysHandlerFactory;
import com.bq.camera3.camera.hardwarekeys.VideoSnapshotVolumeKeyHandler;
import com.bq.camera3.camera.hardwarekeys.VideoSnapshotVolumeKeyHandlerFactory;
import com.bq.camera3.camera.hardwarekeys.VideoVolumeKeyHandler;
import com.bq.camera3.camera.hardwarekeys.VideoVolumeKeyHandlerFactory;
import com.bq.camera3.camera.hardwarekeys.VideoZoomVolumeKeyHandler;
import com.bq.camera3.camera.hardwarekeys.VideoZoomVolumeKeyHandlerFactory;
import com.bq.camera3.camera.location.LocationStore;
import com.bq.camera3.camera.manualcontrols.ManualControlDescriptor;
import com.bq.camera3.camera.manualcontrols.ManualControlsCommonPluginFactory;
import com.bq.camera3.camera.manualcontrols.ManualControlsPlugin;
import com.bq.camera3.camera.manualcontrols.ManualControlsPluginFactory;
import com.bq.camera3.camera.manualcontrols.ManualControlsSetFactory;
import com.bq.camera3.camera.misc.ErrorHandlingPlugin;
import com.bq.camera3.camera.misc.ErrorHandlingPluginBindingFactory;
import com.bq.camera3.camera.misc.ErrorHandlingPluginFactory;
import com.bq.camera3.camera.misc.LaunchPlugin;
import com.bq.camera3.camera.misc.LaunchPluginBindingFactory;
import com.bq.camera3.camera.misc.LaunchPluginFactory;
import com.bq.camera3.camera.misc.ScreenBrightnessPlugin;
import com.bq.camera3.camera.misc.ScreenBrightnessPluginBindingFactory;
import com.bq.camera3.camera.misc.ScreenBrightnessPluginFactory;
import com.bq.camera3.camera.opengl.PreviewRenderer;
import com.bq.camera3.camera.performance.FirebaseTraceController;
import com.bq.camera3.camera.performance.PerformanceStore;
import com.bq.camera3.camera.performance.PerformanceStoreMembersInjector;
import com.bq.camera3.camera.performance.PerformanceStoreProvider;
import com.bq.camera3.camera.performance.TraceController;
import com.bq.camera3.camera.preview.DefaultPreviewController;
import com.bq.camera3.camera.preview.DefaultPreviewControllerFactory;
import com.bq.camera3.camera.preview.NavBarPlugin;
import com.bq.camera3.camera.preview.NavBarPluginFactory;
import com.bq.camera3.camera.preview.NavBarViewProvider;
import com.bq.camera3.camera.preview.PreviewController;
import com.bq.camera3.camera.preview.PreviewGlRendererFactory;
import com.bq.camera3.camera.preview.PreviewOverlayControlsPlugin;
import com.bq.camera3.camera.preview.PreviewOverlayControlsPluginFactory;
import com.bq.camera3.camera.preview.PreviewOverlayControlsProvidesFactory;
import com.bq.camera3.camera.preview.PreviewPlugin;
import com.bq.camera3.camera.preview.PreviewPluginFactory;
import com.bq.camera3.camera.preview.PreviewPluginProvidesFactory;
import com.bq.camera3.camera.preview.PreviewProviderFactory;
import com.bq.camera3.camera.preview.PreviewStore;
import com.bq.camera3.camera.preview.PreviewStoreFactory;
import com.bq.camera3.camera.preview.PreviewStoreMembersInjector;
import com.bq.camera3.camera.preview.PreviewStoreProviderFactory;
import com.bq.camera3.camera.preview.zoom.ZoomStore;
import com.bq.camera3.camera.preview.zoom.ZoomStoreStore_Factory;
import com.bq.camera3.camera.preview.zoom.ZoomStore_Factory;
import com.bq.camera3.camera.preview.zoom.ZoomStore_MembersInjector;
import com.bq.camera3.camera.quicksettings.EyeEnlargementQuickSetting;
import com.bq.camera3.camera.quicksettings.EyeEnlargementQuickSettingFactory;
import com.bq.camera3.camera.quicksettings.EyeEnlargementQuickSettingProvider;
import com.bq.camera3.camera.quicksettings.FaceSlenderQuickSetting;
import com.bq.camera3.camera.quicksettings.FaceSlenderQuickSettingFactory;
import com.bq.camera3.camera.quicksettings.FaceSlenderQuickSettingProvider;
import com.bq.camera3.camera.quicksettings.FastMotionValueQuickSetting;
import com.bq.camera3.camera.quicksettings.FastMotionValueQuickSettingFactory;
import com.bq.camera3.camera.quicksettings.FastMotionValueQuickSettingProvider;
import com.bq.camera3.camera.quicksettings.FlashQuickSetting;
import com.bq.camera3.camera.quicksettings.FlashQuickSettingFactory;
import com.bq.camera3.camera.quicksettings.FlashQuickSettingProvider;
import com.bq.camera3.camera.quicksettings.HdrQuickSetting;
import com.bq.camera3.camera.quicksettings.HdrQuickSettingFactory;
import com.bq.camera3.camera.quicksettings.HdrQuickSettingProvider;
import com.bq.camera3.camera.quicksettings.MicrophoneQuickSetting;
import com.bq.camera3.camera.quicksettings.MicrophoneQuickSettingFactory;
import com.bq.camera3.camera.quicksettings.MicrophoneQuickSettingProvider;
import com.bq.camera3.camera.quicksettings.MicrovideoQuickSetting;
import com.bq.camera3.camera.quicksettings.MicrovideoQuickSettingFactory;
import com.bq.camera3.camera.quicksettings.MicrovideoQuickSettingProvider;
import com.bq.camera3.camera.quicksettings.QuickSettingsPlugin;
import com.bq.camera3.camera.quicksettings.QuickSettingsPluginFactory;
import com.bq.camera3.camera.quicksettings.QuickSettingsPluginQuickSettingFactory;
import com.bq.camera3.camera.quicksettings.SettingsButtonQuickSetting;
import com.bq.camera3.camera.quicksettings.SettingsButtonQuickSettingFactory;
import com.bq.camera3.camera.quicksettings.SettingsButtonQuickSettingProviderFactory;
import com.bq.camera3.camera.quicksettings.SkinWhiteningQuickSetting;
import com.bq.camera3.camera.quicksettings.SkinWhiteningQuickSettingFactory;
import com.bq.camera3.camera.quicksettings.SkinWhiteningQuickSettingProviderFactory;
import com.bq.camera3.camera.quicksettings.TimeLapseValueQuickSetting;
import com.bq.camera3.camera.quicksettings.TimeLapseValueQuickSettingFactory;
import com.bq.camera3.camera.quicksettings.TimeLapseValueQuickSettingProviderFactory;
import com.bq.camera3.camera.quicksettings.TimerQuickSetting;
import com.bq.camera3.camera.quicksettings.TimerQuickSettingFactory;
import com.bq.camera3.camera.quicksettings.TimerQuickSettingProviderFactory;
import com.bq.camera3.camera.quicksettings.TorchQuickSetting;
import com.bq.camera3.camera.quicksettings.TorchQuickSettingFactory;
import com.bq.camera3.camera.quicksettings.TorchQuickSettingProvider;
import com.bq.camera3.camera.quicksettings.VideoFpsQuickSetting;
import com.bq.camera3.camera.quicksettings.VideoFpsQuickSettingFactory;
import com.bq.camera3.camera.quicksettings.VideoFpsQuickSettingProvider;
import com.bq.camera3.camera.rotation.RotationStore;
import com.bq.camera3.camera.scenedetection.SceneDetectionStore;
import com.bq.camera3.common.log.LoggerStore;
import com.bq.camera3.common.log.crashreporting.CrashReporter;
import com.bq.camera3.common.log.crashreporting.CrashReporterFactory;
import com.bq.camera3.common.log.crashreporting.CrashReportingController;
import com.bq.camera3.common.log.crashreporting.CrashReportingStore;
import com.bq.camera3.common.log.crashreporting.CrashReportingStoreFactory;
import com.bq.camera3.common.log.crashreporting.CrashReportingStoreMembersInjector;
import com.bq.camera3.camera.settings.CameraSettingsFragment;
import com.bq.camera3.camera.settings.CameraSettingsFragment_MembersInjector;
import com.bq.camera3.camera.settings.Settings;
import com.bq.camera3.camera.settings.SettingsContext;
import com.bq.camera3.camera.settings.SettingsContext_Factory;
import com.bq.camera3.camera.settings.SettingsInterceptor;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.settings.SettingsStore_Factory;
import com.bq.camera3.camera.settings.SettingsStore_MembersInjector;
import com.bq.camera3.camera.settings.capture.AuxCameraCaptureLens;
import com.bq.camera3.camera.settings.capture.AuxCameraCaptureLens_Factory;
import com.bq.camera3.camera.settings.capture.CaptureSettings;
import com.bq.camera3.camera.settings.capture.CaptureSettingsMapper;
import com.bq.camera3.camera.settings.capture.CaptureSettingsMapper_Factory;
import com.bq.camera3.camera.settings.capture.ChainedSettingsInterceptor;
import com.bq.camera3.camera.settings.capture.ChainedSettingsInterceptor_Factory;
import com.bq.camera3.camera.settings.capture.HdrCaptureLens;
import com.bq.camera3.camera.settings.capture.HdrCaptureLens_Factory;
import com.bq.camera3.camera.settings.capture.PanoramaCaptureLens;
import com.bq.camera3.camera.settings.capture.PanoramaCaptureLens_Factory;
import com.bq.camera3.camera.settings.capture.PhotoCaptureLens;
import com.bq.camera3.camera.settings.capture.PhotoCaptureLens_Factory;
import com.bq.camera3.camera.settings.capture.PreviewCaptureLens;
import com.bq.camera3.camera.settings.capture.PreviewCaptureLens_Factory;
import com.bq.camera3.camera.settings.capture.VideoCaptureLens;
import com.bq.camera3.camera.settings.capture.VideoCaptureLens_Factory;
import com.bq.camera3.camera.settings.lenses.CameraFormatFrontLens;
import com.bq.camera3.camera.settings.lenses.CameraFormatFrontLens_Factory;
import com.bq.camera3.camera.settings.lenses.CameraFormatRearLens;
import com.bq.camera3.camera.settings.lenses.CameraFormatRearLens_Factory;
import com.bq.camera3.camera.settings.lenses.CameraResolutionFrontLens;
import com.bq.camera3.camera.settings.lenses.CameraResolutionFrontLens_Factory;
import com.bq.camera3.camera.settings.lenses.CameraResolutionRearLens;
import com.bq.camera3.camera.settings.lenses.CameraResolutionRearLens_Factory;
import com.bq.camera3.camera.settings.lenses.FlashLens;
import com.bq.camera3.camera.settings.lenses.FlashLens_Factory;
import com.bq.camera3.camera.settings.lenses.HdrLens;
import com.bq.camera3.camera.settings.lenses.HdrLens_Factory;
import com.bq.camera3.camera.settings.lenses.JpegFormatLens;
import com.bq.camera3.camera.settings.lenses.JpegFormatLens_Factory;
import com.bq.camera3.camera.settings.lenses.SupportLens;
import com.bq.camera3.camera.settings.lenses.VideoFpsLens;
import com.bq.camera3.camera.settings.lenses.VideoFpsLens_Factory;
import com.bq.camera3.camera.settings.lenses.VideoFrontQualityLens;
import com.bq.camera3.camera.settings.lenses.VideoFrontQualityLens_Factory;
import com.bq.camera3.camera.settings.lenses.VideoRearQualityLens;
import com.bq.camera3.camera.settings.lenses.VideoRearQualityLens_Factory;
import com.bq.camera3.camera.settings.lenses.VideoStabilizerLens;
import com.bq.camera3.camera.settings.lenses.VideoStabilizerLens_Factory;
import com.bq.camera3.camera.settings.lenses.VideoTorchLens;
import com.bq.camera3.camera.settings.lenses.VideoTorchLens_Factory;
import com.bq.camera3.camera.sound.PluginModule_ProvidePluginFactory;
import com.bq.camera3.camera.sound.SoundPlayerPlugin;
import com.bq.camera3.camera.sound.SoundPlayerPlugin_Factory;
import com.bq.camera3.camera.sound.SoundPlayerStore;
import com.bq.camera3.camera.sound.SoundPlayerStoreFactory;
import com.bq.camera3.camera.sound.SoundPlayerStoreMembersInjector;
import com.bq.camera3.camera.sound.SoundStoreFactory;
import com.bq.camera3.camera.storage.CaptureStorageImplFactory;
import com.bq.camera3.camera.storage.ContentResolverMediaIndexFactory;
import com.bq.camera3.camera.storage.DocumentAccessProvider;
import com.bq.camera3.camera.storage.DocumentStorage;
import com.bq.camera3.camera.storage.DocumentStorageFactory;
import com.bq.camera3.camera.storage.ExifWriter;
import com.bq.camera3.camera.storage.FileStorage;
import com.bq.camera3.camera.storage.FolderProvider;
import com.bq.camera3.camera.storage.MediaIndexProvider;
import com.bq.camera3.camera.storage.MediaStoreRecorder;
import com.bq.camera3.camera.storage.PhotoStorageProvider;
import com.bq.camera3.camera.storage.PhotosProvider;
import com.bq.camera3.camera.storage.RemovableStorageFactory;
import com.bq.camera3.camera.storage.RemovableStorageProvider;
import com.bq.camera3.camera.storage.SdStorageController;
import com.bq.camera3.camera.storage.StorageComponentProvider;
import com.bq.camera3.camera.storage.StorageController;
import com.bq.camera3.camera.storage.StorageControllerImpl;
import com.bq.camera3.camera.storage.StorageControllerImpl_Factory;
import com.bq.camera3.camera.storage.StorageCoordinatorFactory;
import com.bq.camera3.camera.storage.StorageFileIndexImpl;
import com.bq.camera3.camera.storage.StorageInfoImpl;
import com.bq.camera3.camera.storage.StorageStore;
import com.bq.camera3.camera.storage.StorageStoreProvider;
import com.bq.camera3.camera.storage.StorageStore_Factory;
import com.bq.camera3.camera.storage.StorageStore_MembersInjector;
import com.bq.camera3.camera.storage.StorageWriter;
import com.bq.camera3.camera.thumbnail.ThumbnailPlugin;
import com.bq.camera3.camera.thumbnail.ThumbnailPluginFactory;
import com.bq.camera3.camera.thumbnail.ThumbnailPluginProviderFactory;
import com.bq.camera3.camera.timer.TimerController;
import com.bq.camera3.camera.timer.TimerControllerImpl;
import com.bq.camera3.camera.timer.TimerControllerImplFactory;
import com.bq.camera3.camera.timer.TimerControllerProviderFactory;
import com.bq.camera3.camera.timer.TimerPlugin;
import com.bq.camera3.camera.timer.TimerPluginFactory;
import com.bq.camera3.camera.timer.TimerPluginProviderFactory;
import com.bq.camera3.camera.timer.TimerStore;
import com.bq.camera3.camera.timer.TimerStoreFactory;
import com.bq.camera3.camera.timer.TimerStoreMembersInjector;
import com.bq.camera3.camera.timer.TimerStoreProviderFactory;
import com.bq.camera3.camera.tooltips.BokehDistanceTooltip;
import com.bq.camera3.camera.tooltips.BokehLowLightTooltip;
import com.bq.camera3.camera.tooltips.BokehMoveCloserTooltip;
import com.bq.camera3.camera.tooltips.BokehNoSceneTooltip;
import com.bq.camera3.camera.tooltips.BokehTooltipPresenterFactory;
import com.bq.camera3.camera.tooltips.BurstTooltip;
import com.bq.camera3.camera.tooltips.ExposureCompensationTooltip;
import com.bq.camera3.camera.tooltips.FaceExposureTooltipFactory;
import com.bq.camera3.camera.tooltips.FlashTooltip;
import com.bq.camera3.camera.tooltips.FocusFaceTooltipFactory;
import com.bq.camera3.camera.tooltips.FocusLockTooltip;
import com.bq.camera3.camera.tooltips.FocusTooltipFactory;
import com.bq.camera3.camera.tooltips.HdrTooltip;
import com.bq.camera3.camera.tooltips.PhotoSettingsTooltipFactory;
import com.bq.camera3.camera.tooltips.PhotoTooltipFactory;
import com.bq.camera3.camera.tooltips.SceneDetectionTooltipFactory;
import com.bq.camera3.camera.tooltips.SceneTooltip;
import com.bq.camera3.camera.tooltips.SessionCameraTooltipFactory;
import com.bq.camera3.camera.tooltips.ThreeATooltipFactory;
import com.bq.camera3.camera.tooltips.Tooltip;
import com.bq.camera3.camera.tooltips.TooltipPresenterFactory;
import com.bq.camera3.camera.tooltips.TooltipsPlugin;
import com.bq.camera3.camera.tooltips.TooltipsPluginFactory;
import com.bq.camera3.camera.tooltips.TooltipsPluginProvider;
import com.bq.camera3.camera.tuning.FaceBeautyTuningFragment;
import com.bq.camera3.camera.tuning.FaceBeautyTuningFragmentInjector;
import com.bq.camera3.camera.tuning.HdrWdrTuningFragment;
import com.bq.camera3.camera.tuning.LuckyShotTuningFragment;
import com.bq.camera3.camera.tuning.PhotoCameraSessionSettingsMembersInjector;
import com.bq.camera3.camera.tuning.PhotoCameraSettingsMembersInjector;
import com.bq.camera3.camera.tuning.PhotoSettingsCameraMembersInjector;
import com.bq.camera3.camera.tuning.PhotosolidTuningFragment;
import com.bq.camera3.camera.tuning.PluginBridgeFactory;
import com.bq.camera3.camera.tuning.TuningFragment;
import com.bq.camera3.camera.tuning.TuningOptionsPlugin;
import com.bq.camera3.camera.tuning.TuningOptionsPluginFactory;
import com.bq.camera3.camera.tuning.WdrTuningFragment;
import com.bq.camera3.common.ActivityFactory;
import com.bq.camera3.common.MainActivity;
import com.bq.camera3.common.MainActivityMembersInjector;
import com.bq.camera3.common.Plugin;
import com.bq.camera3.common.SimplePlugin_MembersInjector;
import com.bq.camera3.common.connectivity.ConnectivityPlugin;
import com.bq.camera3.common.connectivity.ConnectivityPluginFactory;
import com.bq.camera3.common.connectivity.ConnectivityStore;
import com.bq.camera3.common.connectivity.ConnectivityStoreFactory;
import com.bq.camera3.common.connectivity.ConnectivityStoreMembersInjector;
import com.bq.camera3.common.connectivity.PluginFactory;
import com.bq.camera3.flux.Dispatcher;
import com.bq.camera3.flux.Store;
import com.bq.camera3.flux.Store_MembersInjector;
import com.bq.camera3.photos.ProcessingItemStore;
import com.bq.camera3.photos.ProcessingItemStoreFactory;
import com.bq.camera3.photos.ThumbnailService;
import com.bq.camera3.util.HandlerProvider;
import com.bq.camera3.util.SchedulerProvider;

import dagger.MembersInjector;
import dagger.internal.DelegateFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.MapFactory;
import dagger.internal.MapProviderFactory;
import dagger.internal.MembersInjectors;
import dagger.internal.Preconditions;

import java.util.Map;
import java.util.Set;
import javax.inject.Provider;

/**
 * Hand-written counterpart of the component Dagger would generate for {@link AppComponent}: it wires
 * the factories kept in the tree. App-wide bindings live here, one instance each; the per-activity
 * bindings (plugins and what needs the Activity) live in {@link CameraComponentImpl}.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public final class DaggerAppComponent implements AppComponent {
  // Source of the App, Application, Context, Dispatcher, HandlerProvider and SchedulerProvider
  // bindings. The constructor rejects a null value before initialize() reads it.
  private final App.AppModule appModule;

  // Module objects are created together with the component, one of each, and passed as the first
  // argument to the factories that take a module. Being final, they are never swapped after
  // construction, so every binding that takes one sees the same object.
  private final AuxCameraStore.StoreAccessor auxCameraStoreStoreAccessor = new AuxCameraStore.StoreAccessor();
  private final BatteryStore.BatteryStoreModule batteryStoreBatteryStoreModule = new BatteryStore.BatteryStoreModule();
  private final BeautyStore.BeautyStoreAccess beautyStoreBeautyStoreAccess = new BeautyStore.BeautyStoreAccess();
  private final BokehDualCameraStore.DualCameraStoreBinding bokehDualCameraStoreDualCameraStoreBinding = new BokehDualCameraStore.DualCameraStoreBinding();
  private final BokehSingleCameraStore.SingleCameraStoreBinding bokehSingleCameraStoreSingleCameraStoreBinding = new BokehSingleCameraStore.SingleCameraStoreBinding();
  private final CameraStore.CameraStoreModule cameraStoreCameraStoreModule = new CameraStore.CameraStoreModule();
  private final DualCameraStore.StoreAccessors dualCameraStoreStoreAccessors = new DualCameraStore.StoreAccessors();
  private final FaceBeautyModule faceBeautyModule = new FaceBeautyModule();
  private final FaceDetectionStore.FaceDetectionStoreModule faceDetectionStoreFaceDetectionStoreModule = new FaceDetectionStore.FaceDetectionStoreModule();
  private final HdrController.Factory hdrControllerFactory = new HdrController.Factory();
  private final MediaMergerStore.MediaMergerModule mediaMergerStoreMediaMergerModule = new MediaMergerStore.MediaMergerModule();
  // Passed to more factories than any other module object. The code scanner, pipeline controller,
  // microvideo session, the front and photo-output matchers, the photo-store view, the
  // capture-request builder and every photo capture-session view all receive this one object.
  private final PhotoStore.PhotoProviders photoStorePhotoProviders = new PhotoStore.PhotoProviders();
  private final PreviewStore.PreviewStoreModule previewStorePreviewStoreModule = new PreviewStore.PreviewStoreModule();
  private final SessionStore.SessionStoreModule sessionStoreSessionStoreModule = new SessionStore.SessionStoreModule();
  private final TimerStore.TimerStoreModule timerStoreTimerStoreModule = new TimerStore.TimerStoreModule();
  // Shared by the four VideoOutput views, the VideoController view and the SNAPSHOT
  // capture-session view. These bindings all go through this one object.
  private final VideoStore.Bindings videoStoreBindings = new VideoStore.Bindings();

  // Scoped, so getDispatcher(), every members injector and every lambda that injects a dispatcher
  // all reach the same Dispatcher. It is assigned right after the placeholders because the store
  // injectors created next capture this field's value.
  private Provider<Dispatcher> dispatcherProvider;

  // Each store injector is created from dispatcherProvider and handed to that store's factory. The
  // store receives its dispatcher through the injector rather than through a constructor argument.
  private MembersInjector<AnalyticsStore> analyticsStoreMembersInjector;

  private MembersInjector<BatteryStore> batteryStoreMembersInjector;

  private MembersInjector<CameraStore> cameraStoreMembersInjector;

  private MembersInjector<AuxCameraStore> auxCameraStoreMembersInjector;

  private MembersInjector<BokehDualCameraStore> bokehDualCameraStoreMembersInjector;

  private MembersInjector<BokehSingleCameraStore> bokehSingleCameraStoreMembersInjector;

  private MembersInjector<DualCameraStore> dualCameraStoreMembersInjector;

  private MembersInjector<ThreeAStore> threeAStoreMembersInjector;

  private MembersInjector<FaceDetectionStore> faceDetectionStoreMembersInjector;

  private MembersInjector<PerflockStore> perflockStoreMembersInjector;

  private MembersInjector<PanoramaStore> panoramaStoreMembersInjector;

  private MembersInjector<PhotoStore> photoStoreMembersInjector;

  private MembersInjector<BeautyStore> beautyStoreMembersInjector;

  private MembersInjector<VideoStore> videoStoreMembersInjector;

  private MembersInjector<MediaMergerStore> mediaMergerStoreMembersInjector;

  private MembersInjector<PerformanceStore> performanceStoreMembersInjector;

  private MembersInjector<PreviewStore> previewStoreMembersInjector;

  private MembersInjector<ZoomStore> zoomStoreMembersInjector;

  private MembersInjector<SettingsStore> settingsStoreMembersInjector;

  private MembersInjector<SoundPlayerStore> soundPlayerStoreMembersInjector;

  private MembersInjector<StorageStore> storageStoreMembersInjector;

  private MembersInjector<TimerStore> timerStoreMembersInjector;

  // The ten tooltip injectors are MembersInjectors.noOp(), so injectMembers leaves those tooltips
  // as their factories built them. Everything they receive here comes through their factory
  // arguments.
  private MembersInjector<BokehDistanceTooltip> bokehDistanceTooltipMembersInjector;

  private MembersInjector<BokehLowLightTooltip> bokehLowLightTooltipMembersInjector;

  private MembersInjector<BokehMoveCloserTooltip> bokehMoveCloserTooltipMembersInjector;

  private MembersInjector<BokehNoSceneTooltip> bokehNoSceneTooltipMembersInjector;

  private MembersInjector<BurstTooltip> burstTooltipMembersInjector;

  private MembersInjector<ExposureCompensationTooltip> exposureCompensationTooltipMembersInjector;

  private MembersInjector<FlashTooltip> flashTooltipMembersInjector;

  private MembersInjector<FocusLockTooltip> focusLockTooltipMembersInjector;

  private MembersInjector<HdrTooltip> hdrTooltipMembersInjector;

  private MembersInjector<SceneTooltip> sceneTooltipMembersInjector;

  // Unlike the tooltip injectors just above, this one carries the shared dispatcher provider.
  private MembersInjector<ConnectivityStore> connectivityStoreMembersInjector;

  // App and Application are both built from the same module object and both scoped. They therefore
  // resolve to the single App that created this component.
  private Provider<App> appProvider;

  private Provider<Application> applicationProvider;

  // Scoped and built by a lambda with no inputs. Its only consumer in this component is
  // storageWriterProvider.
  private Provider<ExifWriter> exifWriterProvider;

  private Provider<StorageWriter> storageWriterProvider;

  // Built from the Application and reached only through mediaStoreRecorderProvider, which wraps
  // it. Both are scoped, so there is one index object.
  private Provider<StorageFileIndexImpl> storageFileIndexImplProvider;

  private Provider<MediaStoreRecorder> mediaStoreRecorderProvider;

  private Provider<FolderProvider.RemovableStorageImpl> removableStorageImplProvider;

  // Removable-storage chain. The RemovableStorageImpl is built from the Application,
  // FolderProvider wraps it, DocumentStorage takes FolderProvider plus the Application, and
  // SdStorageController takes DocumentStorage. Each link is scoped, so all consumers share one
  // SdStorageController.
  private Provider<FolderProvider> folderProviderProvider;

  private Provider<DocumentStorage> documentStorageProvider;

  private Provider<SdStorageController> sdStorageControllerProvider;

  private Provider<Context> contextProvider;

  // Built from the media-store recorder, the Application and the Context, then exposed as
  // FileStorage to StorageControllerImpl.
  private Provider<StorageInfoImpl> storageInfoImplProvider;

  private Provider<FileStorage> fileStorageProvider;

  // Built by a lambda instead of a factory. Because the store map lists it, it is created no later
  // than the first getStores() call, even if no other binding asked for it earlier.
  private Provider<RotationStore> rotationStoreProvider;

  private Provider<SchedulerProvider> schedulerProviderProvider;

  // Not in the store map and given no members injector here. Its only consumer in this component
  // is thumbnailServiceProvider, which the storage controller and the thumbnail plugin then share.
  private Provider<ProcessingItemStore> processingItemStoreProvider;

  private Provider<ThumbnailService> thumbnailServiceProvider;

  private Provider<StorageControllerImpl> storageControllerImplProvider;

  // Interface view over the scoped StorageControllerImpl. StorageStore's factory receives this
  // view rather than the implementation.
  private Provider<StorageController> storageControllerProvider;

  private Provider<SystemBatteryController> systemBatteryControllerProvider;

  // Not wrapped in DoubleCheck, so each get() goes back through BatteryStateFactory. The
  // SystemBatteryController it receives is the scoped one.
  private Provider<BatteryController> batteryControllerProvider;

  private Provider<BatteryStore> batteryStoreProvider;

  private Provider<FastMotionMergerImpl> fastMotionMergerImplProvider;

  private Provider<FastMotionMerger> fastMotionMergerProvider;

  // FastMotionMergerImpl receives the dispatcher itself in its constructor. MediaMergerStore sees
  // it only through the unscoped FastMotionMerger view.
  private Provider<MediaMergerStore> mediaMergerStoreProvider;

  // Built from the Context and the settings store. It is absent from the store map, so getStores()
  // does not return it and App's logging interceptor does not cover it.
  private Provider<LocationStore> locationStoreProvider;

  // Takes the settings, camera and photo stores, all still placeholders when it is wired. That
  // works because their placeholder fields were assigned first.
  private Provider<ZoomStore> zoomStoreProvider;

  private Provider<MediaRecorderOutput> mediaRecorderOutputProvider;

  // Four VideoOutput views, one per RecordingMode. Each view is unscoped and sits over a scoped
  // recorder.
  private Provider<VideoOutput> videoVideoOutputProvider;

  private Provider<TimeLapseRecorder> timeLapseRecorderProvider;

  private Provider<VideoOutput> timeLapseVideoOutputProvider;

  private Provider<SlowMotionOutput> slowMotionOutputProvider;

  private Provider<VideoOutput> slowMotionVideoOutputProvider;

  private Provider<HandlerProvider> handlerProviderProvider;

  private Provider<FastMotionVideoOutput> fastMotionVideoOutputProvider;

  private Provider<VideoOutput> fastMotionVideoOutput2Provider;

  // Unscoped map. Every get() builds a fresh map and calls get() on all four views, so the first
  // request for the map creates all four recorders. Later requests reuse those same recorder
  // instances.
  private Provider<Map<RecordingMode, VideoOutput>> mapOfRecordingModeAndVideoOutputProvider;

  /**
   * One shared JPEG-format buffer (DefaultModeSettingsProvider): dual-camera slave output, video
   * snapshot and aux camera output. Qualifiers were lost, so each consumer parameter is matched by
   * name.
   */
  private Provider<ImageMatcher> imageMatcherDefaultProvider;

  // Shared by every request builder, by DualCameraStore, AuxCameraStore and PreviewStore. It
  // depends only on the camera store.
  private Provider<CaptureSettingsMapper> captureSettingsMapperProvider;

  private Provider<VideoCaptureLens> videoCaptureLensProvider;

  private Provider<SnapshotRequestBuilder> snapshotRequestBuilderProvider;

  private Provider<SnapshotCapture> snapshotCaptureProvider;

  // Takes the recording-mode map, the default matcher and the snapshot capture. That same
  // SnapshotCapture also backs the SNAPSHOT entry of the capture-type map, so a video snapshot and
  // that map entry are one object.
  private Provider<VideoOutputController> videoOutputControllerProvider;

  private Provider<VideoController> videoControllerProvider;

  // Placeholder. It is filled right after videoControllerProvider because VideoStore needs the
  // video controller, which is built from SnapshotCapture, whose request builder takes
  // videoStoreProvider back.
  private Provider<VideoStore> videoStoreProvider;

  // Not a placeholder, because no binding wired before it takes the panorama store.
  private Provider<PanoramaStore> panoramaStoreProvider;

  /**
   * One shared JPEG-format buffer (PortraitModeSettingsProvider): bokeh single-camera output and
   * dual-camera master output. Qualifiers were lost, so each consumer parameter is matched by
   * name.
   */
  private Provider<ImageMatcher> imageMatcherPortraitProvider;

  private Provider<AuxCameraCaptureLens> auxCameraCaptureLensProvider;

  private Provider<BokehSlavePreviewRequestBuilder> bokehSlavePreviewRequestBuilderProvider;

  // Takes the app, dispatcher, portrait and default matchers, the bokeh slave preview builder and
  // the handler provider.
  private Provider<DualAuxCameraController> dualAuxCameraControllerProvider;

  // Unscoped interface view over DualAuxCameraController. DualCameraStore is built from it.
  private Provider<DualCameraController> dualCameraControllerProvider;

  // Placeholder, because the bokeh slave preview builder is wired before the store and takes this
  // provider.
  private Provider<DualCameraStore> dualCameraStoreProvider;

  private Provider<PreviewCaptureLens> previewCaptureLensProvider;

  private Provider<PanoramaCaptureLens> panoramaCaptureLensProvider;

  private Provider<PanoramaRequestBuilder> panoramaRequestBuilderProvider;

  private Provider<VideoCaptureRequestBuilder> videoCaptureRequestBuilderProvider;

  /**
   * One shared YUV-format buffer (PhotoSettingsFactory): PhotoOutput.imageReaderPreview, the zsl
   * frames read by WDR, lucky shot, photosolid, aux camera, beauty. Qualifiers were lost, so each
   * consumer parameter is matched by name.
   */
  private Provider<ImageMatcher> imageMatcherFrontProvider;

  // BeautyStore is a placeholder because BeautyPreviewEngine takes beautyStoreProvider, while
  // BeautyStore is built from that engine through the unscoped BeautyEngine view.
  private Provider<BeautyPreviewEngine> beautyPreviewEngineProvider;

  private Provider<BeautyEngine> beautyEngineProvider;

  private Provider<BeautyStore> beautyStoreProvider;

  // Preview request path that takes the beauty store. It is assigned after the beauty store is
  // filled, though as a provider it would not have needed that.
  private Provider<PreviewRequestFactory> previewRequestFactoryProvider;

  private Provider<BokehMasterPreviewRequestBuilder> bokehMasterPreviewRequestBuilderProvider;

  private Provider<BokehSingleCameraEngine> bokehSingleCameraEngineProvider;

  private Provider<BokehFrameListener> bokehFrameListenerProvider;

  private Provider<BokehSingleCameraStore> bokehSingleCameraStoreProvider;

  // Built by BeautyStore-independent BokehSingleCameraPreviewRequestsFactory from the bokeh
  // single-camera store and the common lens and mapper providers.
  private Provider<PortraitRequestBuilder> portraitRequestBuilderProvider;

  // Aggregates the preview request paths. It takes fourteen providers: seven stores, the mapper,
  // the preview lens, and the panorama, video, preview-factory, bokeh master and portrait
  // builders.
  private Provider<PreviewRequestBuilder> previewRequestBuilderProvider;

  /**
   * One shared JPEG-format buffer (PhotoOutputFactory): PhotoOutput.imageReaderAux, read by the
   * JPEG, HDR captures and the preview capture results. Qualifiers were lost, so each consumer
   * parameter is matched by name.
   */
  private Provider<ImageMatcher> imageMatcherPhotoOutputProvider;

  // The 3A controller is built from the camera, photo and settings stores plus the dispatcher.
  private Provider<ThreeAController> threeAControllerProvider;

  /**
   * bound to ThreeAController
   */
  private Provider<ThreeAControllerContract> threeAControllerContractProvider;

  // Built from the 3A contract plus session, video, settings, zoom, preview and camera stores.
  // Precapture, HDR, preview, bokeh and face detection bindings all depend on it.
  private Provider<ThreeAStore> threeAStoreProvider;

  // Reads both the photo-output and front matchers. It also receives the 3A store, the dual-camera
  // store and the preview request builder.
  private Provider<DefaultPreviewController> defaultPreviewControllerProvider;

  private Provider<PreviewController> previewControllerProvider;

  // Placeholder. Its factory needs previewControllerProvider, which is built from providers that
  // take previewStoreProvider.
  private Provider<PreviewStore> previewStoreProvider;

  private Provider<SessionControllerImpl> sessionControllerImplProvider;

  // Unscoped view. Its only caller in this component is the scoped session-store lambda, so the
  // module method runs once in practice.
  private Provider<SessionController> sessionControllerProvider;

  // Placeholder, filled by a lambda rather than a factory once the session controller exists.
  private Provider<SessionStore> sessionStoreProvider;

  // Takes the dispatcher, the camera, session, preview, 3A and settings stores, and the handler
  // provider. Both PhotoOutput and HdrController receive it.
  private Provider<PrecaptureController> precaptureControllerProvider;

  // The encoder takes eight providers, including the SD storage controller and scheduler.
  // PhotoOutput sees it only through the unscoped MicrovideoSession view.
  private Provider<MicrovideoEncoder> microvideoEncoderProvider;

  private Provider<MicrovideoSession> microvideoSessionProvider;

  /**
   * One shared RAW-format buffer (MicrovideoModeSettingsProvider): PhotoOutput.imageReaderMain,
   * fed with microvideo frames. Qualifiers were lost, so each consumer parameter is matched by
   * name.
   */
  private Provider<ImageMatcher> imageMatcherMicrovideoProvider;

  // Built from the preview-store module object. The same renderer goes to PhotoOutput,
  // SceneDetectionStore and each activity's PreviewPlugin.
  private Provider<PreviewRenderer> previewRendererProvider;

  // Built from the photo-providers module object. PhotoOutput and PhotoStore receive the same
  // scanner.
  private Provider<CodeScanner> codeScannerProvider;

  private Provider<PhotoCaptureLens> photoCaptureLensProvider;

  // Built by BeautyControllerFactory from eight providers. The JPEG session, photosolid, lucky
  // shot and aux photosolid output all share this one request factory.
  private Provider<CaptureRequestFactory> captureRequestFactoryProvider;

  // A single pipeline controller shared by every photo capture path: JPEG, both HDR processors,
  // burst, WDR, photosolid, lucky shot, beauty, bokeh single camera and aux photosolid.
  private Provider<PipelineController> pipelineControllerProvider;

  private Provider<JpegCaptureSession> jpegCaptureSessionProvider;

  // PhotoCaptureSession view of the scoped JpegCaptureSession. This view is the JPEG entry of the
  // capture-type map.
  private Provider<PhotoCaptureSession> jpegCaptureSession2Provider;

  private Provider<HdrCaptureLens> hdrCaptureLensProvider;

  private Provider<HdrRequestBuilder> hdrRequestBuilderProvider;

  private Provider<HdrPhotoOutput> hdrPhotoOutputProvider;

  private Provider<HdrCaptureProcessor2> hdrCaptureProcessor2Provider;

  // HDR entry of the capture map. The module method receives two scoped processors, HdrPhotoOutput
  // and HdrCaptureProcessor2.
  private Provider<PhotoCaptureSession> hdrCaptureSessionProvider;

  // Fully qualified because the burst package declares its own CaptureRequestFactory, whose simple
  // name clashes with the imported jpeg type.
  private Provider<com.bq.camera3.camera.hardware.session.output.photo.burst.CaptureRequestFactory> captureRequestFactory2Provider;

  /**
   * One shared RAW-format buffer (BurstModeSettingsProvider): the dng matchers (photosolid, aux
   * camera). Qualifiers were lost, so each consumer parameter is matched by name. Burst captures
   * read the buffer the JPEG reader fills (imageMatcherPhotoOutputProvider).
   */
  private Provider<ImageMatcher> imageMatcherBurstProvider;

  private Provider<BurstCaptureController> burstCaptureControllerProvider;

  private Provider<PhotoCaptureSession> burstCaptureSessionProvider;

  private Provider<WdrCaptureRequestBuilder> wdrCaptureRequestBuilderProvider;

  private Provider<WdrProcessor> wdrProcessorProvider;

  private Provider<PhotoCaptureSession> wdrCaptureSessionProvider;

  private Provider<ReprocessRequestBuilder> reprocessRequestBuilderProvider;

  private Provider<PhotosolidSource> photosolidSourceProvider;

  private Provider<PhotoCaptureSession> photosolidCaptureSessionProvider;

  // Dependencies bundle used only by lucky shot in this component.
  private Provider<CaptureHandlerDependencies> captureHandlerDependenciesProvider;

  /**
   * One shared RAW-format buffer (TimerModeSettingsProvider): the lucky-shot matcher. Qualifiers
   * were lost, so each consumer parameter is matched by name.
   */
  private Provider<ImageMatcher> imageMatcherTimerProvider;

  private Provider<LuckyShotCapture> luckyShotCaptureProvider;

  private Provider<PhotoCaptureSession> luckyShotCaptureSessionProvider;

  // SNAPSHOT entry of the capture map, backed by the same SnapshotCapture the video output
  // controller holds.
  private Provider<PhotoCaptureSession> snapshotCaptureSessionProvider;

  private Provider<PhotoRequestFactory> photoRequestFactoryProvider;

  private Provider<FaceBeautyProcessorImpl> faceBeautyProcessorImplProvider;

  // Unscoped view over FaceBeautyProcessorImpl. Beauty YUV capture, the bokeh capture controller
  // and the bokeh single-camera processor receive it.
  private Provider<FaceBeautyProcessor> faceBeautyProcessorProvider;

  private Provider<BeautyYuvCapture> beautyYuvCaptureProvider;

  private Provider<PhotoCaptureSession> beautyCaptureSessionProvider;

  private Provider<BokehPreviewEngine> bokehPreviewEngineProvider;

  private Provider<BokehController> bokehControllerProvider;

  // Depends on faceDetectionStoreProvider, which depends back on this store through
  // FaceDetectionControllerImpl.
  private Provider<BokehDualCameraStore> bokehDualCameraStoreProvider;

  private Provider<FaceDetectionControllerImpl> faceDetectionControllerImplProvider;

  private Provider<FaceDetectionController> faceDetectionControllerProvider;

  // Placeholder that closes the face-detection and bokeh-dual cycle described at
  // bokehDualCameraStoreProvider.
  private Provider<FaceDetectionStore> faceDetectionStoreProvider;

  private Provider<BokehSnapshotRequestBuilder> bokehSnapshotRequestBuilderProvider;

  private Provider<BokehCaptureController> bokehCaptureControllerProvider;

  private Provider<PhotoCaptureSession> bokehDualcamCaptureSessionProvider;

  private Provider<BokehRequestBuilder> bokehRequestBuilderProvider;

  private Provider<BokehSingleCameraProcessor> bokehSingleCameraProcessorProvider;

  private Provider<PhotoCaptureSession> bokehSinglecamCaptureSessionProvider;

  // Eleven capture types. Its AUX_CAMERA entry stays a placeholder until the last steps of
  // initialize().
  private Provider<Map<CaptureType, PhotoCaptureSession>> mapOfCaptureTypeAndPhotoCaptureSessionProvider;

  // Built by PhotoStoreFactory despite that name. The PhotoStore itself comes from
  // PhotoStoreFactory2, and PhotoStore sees this output only through
  // captureRequestBuilderProvider.
  private Provider<PhotoOutput> photoOutputProvider;

  private Provider<CaptureRequestBuilder> captureRequestBuilderProvider;

  private Provider<HdrController> hdrControllerProvider;

  // Placeholder. Dozens of bindings take photoStoreProvider before PhotoStore's own inputs
  // (PhotoOutput, HdrController) exist.
  private Provider<PhotoStore> photoStoreProvider;

  // Placeholder. It is filled right after PhotoStore because StorageStore takes
  // photoStoreProvider.
  private Provider<StorageStore> storageStoreProvider;

  private Provider<HdrLens> hdrLensProvider;

  private Provider<CameraResolutionRearLens> cameraResolutionRearLensProvider;

  private Provider<CameraResolutionFrontLens> cameraResolutionFrontLensProvider;

  // Chains the HDR lens and both resolution lenses. SettingsStore receives it through the settings
  // interceptor view.
  private Provider<ChainedSettingsInterceptor> chainedSettingsInterceptorProvider;

  /**
   * bound to ChainedSettingsInterceptor
   */
  private Provider<SettingsInterceptor> settingsInterceptorProvider;

  // Store<?> views. They are used only as values of the class-keyed store map and hold no instance
  // of their own.
  private Provider<Store<?>> cameraStoreAsStoreProvider;

  private Provider<Store<?>> sessionStoreAsStoreProvider;

  private Provider<Store<?>> previewStoreAsStoreProvider;

  private Provider<Store<?>> photoStoreAsStoreProvider;

  private Provider<Store<?>> videoStoreAsStoreProvider;

  private Provider<Store<?>> panoramaStoreAsStoreProvider;

  private Provider<Store<?>> faceDetectionStoreAsStoreProvider;

  private Provider<Store<?>> zoomStoreAsStoreProvider;

  private Provider<Store<?>> batteryStoreAsStoreProvider;

  // TimerController comes from a factory with no inputs. TimerStore takes only its injector and
  // this controller, so it has no dependency on other stores.
  private Provider<TimerControllerImpl> timerControllerImplProvider;

  private Provider<TimerController> timerControllerProvider;

  private Provider<TimerStore> timerStoreProvider;

  private Provider<Store<?>> timerStoreAsStoreProvider;

  private Provider<Store<?>> storageStoreAsStoreProvider;

  private Provider<SoundPlayerStore> soundPlayerStoreProvider;

  private Provider<Store<?>> soundPlayerStoreAsStoreProvider;

  private Provider<ConnectivityStore> connectivityStoreProvider;

  private Provider<Store<?>> connectivityStoreAsStoreProvider;

  private Provider<Store<?>> dualCameraStoreAsStoreProvider;

  // Aux camera chain. The request builder takes auxCameraStoreProvider, AuxCameraControllerImpl
  // takes that builder, and AuxCameraStore is built from the controller view. That is why the
  // store is a placeholder.
  private Provider<AuxCaptureRequestBuilder> auxCaptureRequestBuilderProvider;

  private Provider<AuxCameraControllerImpl> auxCameraControllerImplProvider;

  private Provider<AuxCameraController> auxCameraControllerProvider;

  private Provider<AuxCameraStore> auxCameraStoreProvider;

  private Provider<Store<?>> auxCameraStoreAsStoreProvider;

  private Provider<Store<?>> bokehDualCameraStoreAsStoreProvider;

  private Provider<Store<?>> bokehSingleCameraStoreAsStoreProvider;

  private Provider<Store<?>> mediaMergerStoreAsStoreProvider;

  private Provider<Store<?>> beautyStoreAsStoreProvider;

  // Built from the Context only. The raw-cast AnalyticsController view just below shares the same
  // instance.
  private Provider<FirebaseAnalyticsController> firebaseAnalyticsControllerProvider;

  /**
   * bound to FirebaseAnalyticsController
   */
  private Provider<AnalyticsController> analyticsControllerProvider;

  private Provider<AnalyticsStore> analyticsStoreProvider;

  private Provider<TraceController> traceControllerProvider;

  private Provider<PerformanceStore> performanceStoreProvider;

  private Provider<PerflockStore> perflockStoreProvider;

  // Scene detection, logger and crash-reporting bindings are built by lambdas or factories. All
  // five go into the store map, the last three as a chain: logger, then reporter, then controller,
  // then store.
  private Provider<SceneDetectionStore> sceneDetectionStoreProvider;
  private Provider<LoggerStore> loggerStoreProvider;
  private Provider<CrashReporter> crashReporterProvider;
  private Provider<CrashReportingController> crashReportingControllerProvider;
  private Provider<CrashReportingStore> crashReportingStoreProvider;

  // Class-keyed map of the 28 app-wide stores. App passes its values to the logging interceptor,
  // and SettingsContext receives its provider.
  private Provider<Map<Class<?>, Store<?>>> mapOfClassAndStoreProvider;

  private Provider<CameraFormatFrontLens> cameraFormatFrontLensProvider;

  private Provider<CameraFormatRearLens> cameraFormatRearLensProvider;

  private Provider<FlashLens> flashLensProvider;

  private Provider<JpegFormatLens> jpegFormatLensProvider;

  private Provider<VideoFpsLens> videoFpsLensProvider;

  private Provider<VideoFrontQualityLens> videoFrontQualityLensProvider;

  private Provider<VideoRearQualityLens> videoRearQualityLensProvider;

  private Provider<VideoStabilizerLens> videoStabilizerLensProvider;

  private Provider<VideoTorchLens> videoTorchLensProvider;

  // Class-keyed map of the twelve support lenses. It goes to SettingsContext and to the flash and
  // torch quick settings.
  private Provider<Map<Class<?>, SupportLens<?>>> mapOfClassAndSupportLensProvider;

  // Receives both class-keyed maps and the dispatcher. SettingsStore is built from it, which is
  // why the settings store is filled only after both maps exist.
  private Provider<SettingsContext> settingsContextProvider;

  private Provider<SettingsStore> settingsStoreProvider;

  private Provider<CameraControllerImpl> cameraControllerImplProvider;

  private Provider<CameraController> cameraControllerProvider;

  // Placeholder, filled last among the stores, once its controller and the settings store exist.
  private Provider<CameraStore> cameraStoreProvider;

  // Aux photosolid output takes burst and front matchers. The AUX_CAMERA session view over it
  // fills the placeholder that the capture map took.
  private Provider<AuxPhotosolidOutput> auxPhotosolidOutputProvider;

  private Provider<PhotoCaptureSession> auxCameraCaptureSessionProvider;

  // App-scoped, though only the per-activity hardware key map uses it. The handler it yields is
  // therefore shared by every CameraComponentImpl.
  private Provider<VideoVolumeKeyHandler> videoVolumeKeyHandlerProvider;

  // App-scoped descriptor set built from the camera store. Each activity's ManualControlsPlugin
  // receives this same set.
  private Provider<Set<ManualControlDescriptor>> setOfManualControlDescriptorProvider;

  // Only wires providers. No object in the graph exists until some provider's get() is called.
  public DaggerAppComponent(App.AppModule appModule) {
    // A null module fails here with a NullPointerException, before initialize() would pass it into
    // factories.
    this.appModule = Preconditions.checkNotNull(appModule);
    initialize();
  }

  // Order rule: a factory keeps the provider values it is given, so a field must be assigned
  // before any line that passes it; passing it earlier would pass null. Lambdas read fields when
  // invoked, so they may use fields assigned later. Cycles are closed by the DelegateFactory
  // placeholders created first.
  private void initialize() {
    // Twelve placeholders, filled later in this order: video store, dual-camera store, beauty
    // store, preview store, session store, face detection store, photo store, storage store, aux
    // camera store, settings store, camera store, and finally the aux capture session. A get() on
    // one before it is filled throws IllegalStateException.
    this.auxCameraCaptureSessionProvider = new DelegateFactory<>();
    // Filled last of the stores, after its controller and the settings store. Almost every binding
    // captures it before then.
    this.cameraStoreProvider = new DelegateFactory<>();
    this.auxCameraStoreProvider = new DelegateFactory<>();
    this.dualCameraStoreProvider = new DelegateFactory<>();
    this.faceDetectionStoreProvider = new DelegateFactory<>();
    this.sessionStoreProvider = new DelegateFactory<>();
    this.photoStoreProvider = new DelegateFactory<>();
    this.beautyStoreProvider = new DelegateFactory<>();
    this.videoStoreProvider = new DelegateFactory<>();
    this.previewStoreProvider = new DelegateFactory<>();
    // Filled after the store and lens maps exist, because SettingsContext takes the store map, and
    // that map lists SettingsStore itself.
    this.settingsStoreProvider = new DelegateFactory<>();
    this.storageStoreProvider = new DelegateFactory<>();
    // One Dispatcher for the whole app. AppModule builds a new one per call, and DoubleCheck keeps
    // the first.
    this.dispatcherProvider = DoubleCheck.provider(DispatcherFactory.create(appModule));
    // The store injectors all capture the one dispatcher provider. Their order among themselves
    // does not matter; it only matters that dispatcherProvider is already set.
    this.analyticsStoreMembersInjector = AnalyticsStoreMembersInjector.create(dispatcherProvider);
    this.batteryStoreMembersInjector = BatteryStoreMembersInjectorFactory.create(dispatcherProvider);
    this.cameraStoreMembersInjector = CameraStore_MembersInjector.create(dispatcherProvider);
    this.auxCameraStoreMembersInjector = AuxCameraStoreMembersInjector.create(dispatcherProvider);
    this.bokehDualCameraStoreMembersInjector = BokehDualCameraStore_MembersInjector.create(dispatcherProvider);
    this.bokehSingleCameraStoreMembersInjector = BokehSingleCameraStore_MembersInjector.create(dispatcherProvider);
    this.dualCameraStoreMembersInjector = DualCameraStore_MembersInjector.create(dispatcherProvider);
    this.threeAStoreMembersInjector = ThreeAStoreMembersInjector.create(dispatcherProvider);
    this.faceDetectionStoreMembersInjector = FaceDetectionStoreMembersInjector.create(dispatcherProvider);
    this.perflockStoreMembersInjector = PerflockStoreMembersInjector.create(dispatcherProvider);
    this.panoramaStoreMembersInjector = PanoramaStoreMembersInjector.create(dispatcherProvider);
    this.photoStoreMembersInjector = PhotoStoreMembersInjector.create(dispatcherProvider);
    this.beautyStoreMembersInjector = BeautyStoreMembersInjector.create(dispatcherProvider);
    this.videoStoreMembersInjector = VideoStoreMembersInjector.create(dispatcherProvider);
    this.mediaMergerStoreMembersInjector = MediaMergerStoreMembersInjector.create(dispatcherProvider);
    this.performanceStoreMembersInjector = PerformanceStoreMembersInjector.create(dispatcherProvider);
    this.previewStoreMembersInjector = PreviewStoreMembersInjector.create(dispatcherProvider);
    this.zoomStoreMembersInjector = ZoomStore_MembersInjector.create(dispatcherProvider);
    this.settingsStoreMembersInjector = SettingsStore_MembersInjector.create(dispatcherProvider);
    this.soundPlayerStoreMembersInjector = SoundPlayerStoreMembersInjector.create(dispatcherProvider);
    this.storageStoreMembersInjector = StorageStore_MembersInjector.create(dispatcherProvider);
    this.timerStoreMembersInjector = TimerStoreMembersInjector.create(dispatcherProvider);
    // MembersInjectors.noOp() does nothing on injectMembers, so these tooltip fields receive no
    // dispatcher here.
    this.bokehDistanceTooltipMembersInjector = MembersInjectors.noOp();
    this.bokehLowLightTooltipMembersInjector = MembersInjectors.noOp();
    this.bokehMoveCloserTooltipMembersInjector = MembersInjectors.noOp();
    this.bokehNoSceneTooltipMembersInjector = MembersInjectors.noOp();
    this.burstTooltipMembersInjector = MembersInjectors.noOp();
    this.exposureCompensationTooltipMembersInjector = MembersInjectors.noOp();
    this.flashTooltipMembersInjector = MembersInjectors.noOp();
    this.focusLockTooltipMembersInjector = MembersInjectors.noOp();
    this.hdrTooltipMembersInjector = MembersInjectors.noOp();
    this.sceneTooltipMembersInjector = MembersInjectors.noOp();
    this.connectivityStoreMembersInjector = ConnectivityStoreMembersInjector.create(dispatcherProvider);
    // Both this and the Application binding come from the same module object and are scoped, so
    // they are the same App.
    this.appProvider = DoubleCheck.provider(AppFactory.create(appModule));
    this.applicationProvider = DoubleCheck.provider(ApplicationFactory.create(appModule));
    // A lambda with no inputs. DoubleCheck creates the writer once, on the first get().
    this.exifWriterProvider = DoubleCheck.provider((Provider<ExifWriter>) () -> new ExifWriter());
    // Storage writer built around the single ExifWriter. StorageControllerImpl is its only
    // consumer here.
    this.storageWriterProvider = DoubleCheck.provider(StorageCoordinatorFactory.create(exifWriterProvider));
    this.storageFileIndexImplProvider = DoubleCheck.provider(ContentResolverMediaIndexFactory.create(applicationProvider));
    this.mediaStoreRecorderProvider = DoubleCheck.provider(MediaIndexProvider.create(storageFileIndexImplProvider));
    this.removableStorageImplProvider = DoubleCheck.provider(RemovableStorageFactory.create(applicationProvider));
    this.folderProviderProvider = DoubleCheck.provider(RemovableStorageProvider.create(removableStorageImplProvider));
    this.documentStorageProvider = DoubleCheck.provider(DocumentStorageFactory.create(folderProviderProvider, applicationProvider));
    this.sdStorageControllerProvider = DoubleCheck.provider(DocumentAccessProvider.create(documentStorageProvider));
    // Must be assigned before CaptureStorageImplFactory receives it on the next line. Moving it
    // lower would hand that factory a null.
    this.contextProvider = DoubleCheck.provider(ContextFactory.create(appModule));
    this.storageInfoImplProvider = DoubleCheck.provider(CaptureStorageImplFactory.create(mediaStoreRecorderProvider, applicationProvider, contextProvider));
    this.fileStorageProvider = DoubleCheck.provider(PhotoStorageProvider.create(storageInfoImplProvider));
    // The constructor gets only the Context. The dispatcher is injected right after construction
    // through the shared injector helper, and DoubleCheck keeps that one store.
    this.rotationStoreProvider = DoubleCheck.provider((Provider<RotationStore>) () -> {
          RotationStore store = new RotationStore(contextProvider.get());
          Store_MembersInjector.injectDispatcher(store, dispatcherProvider);
          return store;
        });
    this.schedulerProviderProvider = DoubleCheck.provider(SchedulerProviderFactory.create(appModule));
    // Takes three placeholders (camera, settings, storage). This is why those fields had to exist
    // before any real store was wired.
    this.processingItemStoreProvider = DoubleCheck.provider(ProcessingItemStoreFactory.newInstance(applicationProvider, cameraStoreProvider, rotationStoreProvider, settingsStoreProvider, storageStoreProvider, sdStorageControllerProvider, schedulerProviderProvider));
    this.thumbnailServiceProvider = DoubleCheck.provider(PhotosProvider.create(processingItemStoreProvider));
    // The storage controller takes the thumbnail service, which already sits on the
    // processing-item store. Building the controller can therefore reach the camera, settings and
    // storage stores through that chain.
    this.storageControllerImplProvider = DoubleCheck.provider(StorageControllerImpl_Factory.create(cameraStoreProvider, storageWriterProvider, mediaStoreRecorderProvider, sdStorageControllerProvider, fileStorageProvider, thumbnailServiceProvider));
    this.storageControllerProvider = DoubleCheck.provider(StorageComponentProvider.create(storageControllerImplProvider));
    // Needs the dispatcher and Context directly. The battery store reaches it only through the
    // unscoped BatteryController view.
    this.systemBatteryControllerProvider = DoubleCheck.provider(SystemBatteryControllerFactory.create(dispatcherProvider, contextProvider));
    this.batteryControllerProvider = BatteryStateFactory.create(batteryStoreBatteryStoreModule, systemBatteryControllerProvider);
    this.batteryStoreProvider = DoubleCheck.provider(BatteryStoreFactory.create(batteryStoreMembersInjector, batteryControllerProvider));
    // The merger gets the dispatcher as a constructor argument, not through an injector.
    this.fastMotionMergerImplProvider = DoubleCheck.provider((Provider<FastMotionMergerImpl>) () -> new FastMotionMergerImpl(dispatcherProvider.get()));
    this.fastMotionMergerProvider = MediaMergerFactory.create(mediaMergerStoreMediaMergerModule, fastMotionMergerImplProvider);
    this.mediaMergerStoreProvider = DoubleCheck.provider(MediaMergerStoreFactory.create(mediaMergerStoreMembersInjector, fastMotionMergerProvider));
    // Built from the Context and the settings store. It receives no dispatcher injection in this
    // code.
    this.locationStoreProvider = DoubleCheck.provider((Provider<LocationStore>) () -> new LocationStore(contextProvider.get(), settingsStoreProvider.get()));
    this.zoomStoreProvider = DoubleCheck.provider(ZoomStore_Factory.create(zoomStoreMembersInjector, settingsStoreProvider, cameraStoreProvider, photoStoreProvider));
    // Each recorder is scoped. MediaRecorderOutput takes eight providers, including the battery
    // and zoom stores, which the other recorders partly lack.
    this.mediaRecorderOutputProvider = DoubleCheck.provider(MediaRecorderOutputFactory.create(dispatcherProvider, cameraStoreProvider, settingsStoreProvider, rotationStoreProvider, storageStoreProvider, locationStoreProvider, batteryStoreProvider, zoomStoreProvider));
    // Unscoped VideoOutput views follow, one per recorder, each built through the shared video
    // bindings object.
    this.videoVideoOutputProvider = VideoRecorderProvider.create(videoStoreBindings, mediaRecorderOutputProvider);
    this.timeLapseRecorderProvider = DoubleCheck.provider(TimeLapseRecorderFactory.create(dispatcherProvider, cameraStoreProvider, settingsStoreProvider, rotationStoreProvider, locationStoreProvider, storageStoreProvider, zoomStoreProvider));
    this.timeLapseVideoOutputProvider = VideoOutputProvider.create(videoStoreBindings, timeLapseRecorderProvider);
    this.slowMotionOutputProvider = DoubleCheck.provider(SlowMotionOutputFactory.create(dispatcherProvider, cameraStoreProvider, settingsStoreProvider, rotationStoreProvider, storageStoreProvider, locationStoreProvider));
    this.slowMotionVideoOutputProvider = VideoModuleSecondaryFactory.create(videoStoreBindings, slowMotionOutputProvider);
    // HandlerProvider comes from the module and is scoped. It is assigned before the fast-motion
    // output, the first factory that takes it.
    this.handlerProviderProvider = DoubleCheck.provider(AppStoreFactory.create(appModule));
    this.fastMotionVideoOutputProvider = DoubleCheck.provider(FastMotionVideoOutputFactory.create(dispatcherProvider, cameraStoreProvider, settingsStoreProvider, locationStoreProvider, rotationStoreProvider, storageStoreProvider, zoomStoreProvider, handlerProviderProvider));
    this.fastMotionVideoOutput2Provider = VideoModuleFastMotionFactory.create(videoStoreBindings, fastMotionVideoOutputProvider);
    // Four recording modes. builder(4) matches the four puts, so keep both in step when adding a
    // mode.
    this.mapOfRecordingModeAndVideoOutputProvider = MapFactory.create(MapProviderFactory.<RecordingMode, VideoOutput>builder(4)
            .put(RecordingMode.VIDEO, videoVideoOutputProvider)
            .put(RecordingMode.TIME_LAPSE, timeLapseVideoOutputProvider)
            .put(RecordingMode.SLOW_MOTION, slowMotionVideoOutputProvider)
            .put(RecordingMode.FAST_MOTION, fastMotionVideoOutput2Provider)
            .build());
    // Scoped and built with no inputs, so every consumer shares one buffer. The bokeh capture
    // controller also reads it.
    this.imageMatcherDefaultProvider = DoubleCheck.provider(DefaultModeSettingsProvider.create());
    this.captureSettingsMapperProvider = DoubleCheck.provider(CaptureSettingsMapper_Factory.create(cameraStoreProvider));
    this.videoCaptureLensProvider = DoubleCheck.provider(VideoCaptureLens_Factory.create(cameraStoreProvider));
    // Takes videoStoreProvider while it is still a placeholder. This is the link that makes
    // VideoStore part of a cycle.
    this.snapshotRequestBuilderProvider = DoubleCheck.provider(SnapshotRequestBuilderFactory.create(cameraStoreProvider, rotationStoreProvider, settingsStoreProvider, videoStoreProvider, zoomStoreProvider, captureSettingsMapperProvider, videoCaptureLensProvider));
    // The snapshot capture reads the default matcher and is the object shared between the video
    // controller and the SNAPSHOT map entry.
    this.snapshotCaptureProvider = DoubleCheck.provider(SnapshotCaptureFactory.create(dispatcherProvider, snapshotRequestBuilderProvider, sessionStoreProvider, schedulerProviderProvider, imageMatcherDefaultProvider, handlerProviderProvider));
    // Takes thirteen providers: the recording-mode map, the default matcher, the snapshot capture
    // and ten context or store providers.
    this.videoOutputControllerProvider = DoubleCheck.provider(VideoOutputControllerFactory.create(contextProvider, dispatcherProvider, cameraStoreProvider, sessionStoreProvider, locationStoreProvider, rotationStoreProvider, settingsStoreProvider, storageStoreProvider, zoomStoreProvider, mapOfRecordingModeAndVideoOutputProvider, imageMatcherDefaultProvider, snapshotCaptureProvider, handlerProviderProvider));
    // Interface view over the controller. The step after it fills videoStoreProvider, closing the
    // cycle VideoStore, then video controller, then snapshot capture, then snapshot request
    // builder, then back to VideoStore.
    this.videoControllerProvider = VideoSessionProvider.create(videoStoreBindings, videoOutputControllerProvider);
    ((DelegateFactory<VideoStore>) videoStoreProvider).setDelegatedProvider(DoubleCheck.provider(VideoStoreFactory.create(videoStoreMembersInjector, cameraStoreProvider, sessionStoreProvider, settingsStoreProvider, rotationStoreProvider, storageStoreProvider, batteryStoreProvider, mediaMergerStoreProvider, videoControllerProvider)));
    // Takes the app, camera, rotation, settings, location and session stores and the handler
    // provider. It receives no preview or photo store.
    this.panoramaStoreProvider = DoubleCheck.provider(PanoramaStoreFactory.create(panoramaStoreMembersInjector, appProvider, cameraStoreProvider, rotationStoreProvider, settingsStoreProvider, locationStoreProvider, sessionStoreProvider, handlerProviderProvider));
    this.imageMatcherPortraitProvider = DoubleCheck.provider(PortraitModeSettingsProvider.create());
    this.auxCameraCaptureLensProvider = DoubleCheck.provider(AuxCameraCaptureLens_Factory.create(settingsStoreProvider));
    this.bokehSlavePreviewRequestBuilderProvider = DoubleCheck.provider(BokehSlavePreviewRequestBuilderFactory.create(cameraStoreProvider, dualCameraStoreProvider, settingsStoreProvider, zoomStoreProvider, captureSettingsMapperProvider, auxCameraCaptureLensProvider));
    // Reads both the portrait and default matchers, and the bokeh slave preview builder, which
    // takes dualCameraStoreProvider.
    this.dualAuxCameraControllerProvider = DoubleCheck.provider(DualAuxCameraController_Factory.create(appProvider, dispatcherProvider, imageMatcherPortraitProvider, imageMatcherDefaultProvider, bokehSlavePreviewRequestBuilderProvider, handlerProviderProvider));
    // Unscoped interface view. The next step fills dualCameraStoreProvider with a store built from
    // it, ending the cycle through the bokeh slave preview builder.
    this.dualCameraControllerProvider = DualCameraOperationsModule_Factory.create(dualCameraStoreStoreAccessors, dualAuxCameraControllerProvider);
    ((DelegateFactory<DualCameraStore>) dualCameraStoreProvider).setDelegatedProvider(DoubleCheck.provider(DualCameraStore_Factory.create(dualCameraStoreMembersInjector, settingsStoreProvider, cameraStoreProvider, dualCameraControllerProvider, captureSettingsMapperProvider, auxCameraCaptureLensProvider)));
    this.previewCaptureLensProvider = DoubleCheck.provider(PreviewCaptureLens_Factory.create(settingsStoreProvider, cameraStoreProvider));
    this.panoramaCaptureLensProvider = DoubleCheck.provider(PanoramaCaptureLens_Factory.create());
    this.panoramaRequestBuilderProvider = DoubleCheck.provider(PanoramaRequestBuilderFactory.create(cameraStoreProvider, panoramaStoreProvider, previewStoreProvider, settingsStoreProvider, captureSettingsMapperProvider, panoramaCaptureLensProvider));
    this.videoCaptureRequestBuilderProvider = DoubleCheck.provider(VideoCaptureRequestBuilderFactory.create(cameraStoreProvider, videoStoreProvider, previewStoreProvider, settingsStoreProvider, zoomStoreProvider, captureSettingsMapperProvider, videoCaptureLensProvider));
    // Front matcher built from the photo-providers module object. WDR, photosolid, lucky shot,
    // beauty, aux, the preview controller and PhotoOutput read it.
    this.imageMatcherFrontProvider = DoubleCheck.provider(PhotoSettingsFactory.create(photoStorePhotoProviders));
    this.beautyPreviewEngineProvider = DoubleCheck.provider(BeautyPreviewEngineFactory.create(cameraStoreProvider, beautyStoreProvider, previewStoreProvider, handlerProviderProvider, imageMatcherFrontProvider));
    // Unscoped engine view. The next step fills beautyStoreProvider with a store built from it.
    this.beautyEngineProvider = BeautyModuleProvider.create(beautyStoreBeautyStoreAccess, beautyPreviewEngineProvider);
    ((DelegateFactory<BeautyStore>) beautyStoreProvider).setDelegatedProvider(DoubleCheck.provider(BeautyStoreFactory.create(beautyStoreMembersInjector, cameraStoreProvider, sessionStoreProvider, settingsStoreProvider, beautyEngineProvider)));
    this.previewRequestFactoryProvider = DoubleCheck.provider(PreviewRequestFactoryProvider.create(cameraStoreProvider, beautyStoreProvider, settingsStoreProvider, zoomStoreProvider, captureSettingsMapperProvider, previewCaptureLensProvider));
    this.bokehMasterPreviewRequestBuilderProvider = DoubleCheck.provider(BokehMasterPreviewRequestBuilderFactory.create(cameraStoreProvider, dualCameraStoreProvider, settingsStoreProvider, zoomStoreProvider, captureSettingsMapperProvider, previewCaptureLensProvider));
    this.bokehSingleCameraEngineProvider = DoubleCheck.provider(BokehSingleCameraEngine_Factory.create(cameraStoreProvider, rotationStoreProvider, previewStoreProvider, settingsStoreProvider));
    this.bokehFrameListenerProvider = BokehModule_ProvideEngineFactory.create(bokehSingleCameraStoreSingleCameraStoreBinding, bokehSingleCameraEngineProvider);
    this.bokehSingleCameraStoreProvider = DoubleCheck.provider(BokehSingleCameraStore_Factory.create(bokehSingleCameraStoreMembersInjector, settingsStoreProvider, cameraStoreProvider, previewStoreProvider, sessionStoreProvider, bokehFrameListenerProvider, handlerProviderProvider, imageMatcherPortraitProvider));
    this.portraitRequestBuilderProvider = DoubleCheck.provider(BokehSingleCameraPreviewRequestsFactory.create(cameraStoreProvider, bokehSingleCameraStoreProvider, settingsStoreProvider, zoomStoreProvider, captureSettingsMapperProvider, previewCaptureLensProvider));
    // All five specialised preview builders are assigned above this line, as this factory captures
    // them.
    this.previewRequestBuilderProvider = DoubleCheck.provider(PhotoPreviewFactory.create(cameraStoreProvider, previewStoreProvider, photoStoreProvider, settingsStoreProvider, panoramaStoreProvider, videoStoreProvider, zoomStoreProvider, captureSettingsMapperProvider, previewCaptureLensProvider, panoramaRequestBuilderProvider, videoCaptureRequestBuilderProvider, previewRequestFactoryProvider, bokehMasterPreviewRequestBuilderProvider, portraitRequestBuilderProvider));
    this.imageMatcherPhotoOutputProvider = DoubleCheck.provider(PhotoOutputFactory.create(photoStorePhotoProviders));
    this.threeAControllerProvider = DoubleCheck.provider(FocusControllerFactory.create(cameraStoreProvider, photoStoreProvider, settingsStoreProvider, dispatcherProvider));
    // The raw cast reuses the scoped controller provider, so ThreeAController and
    // ThreeAControllerContract are one object and no second provider exists.
    this.threeAControllerContractProvider = (Provider) threeAControllerProvider;
    this.threeAStoreProvider = DoubleCheck.provider(ThreeAStoreFactory.create(threeAStoreMembersInjector, threeAControllerContractProvider, sessionStoreProvider, videoStoreProvider, settingsStoreProvider, zoomStoreProvider, previewStoreProvider, cameraStoreProvider));
    this.defaultPreviewControllerProvider = DoubleCheck.provider(DefaultPreviewControllerFactory.create(previewRequestBuilderProvider, sessionStoreProvider, cameraStoreProvider, imageMatcherPhotoOutputProvider, imageMatcherFrontProvider, settingsStoreProvider, videoStoreProvider, photoStoreProvider, dualCameraStoreProvider, threeAStoreProvider, dispatcherProvider, handlerProviderProvider));
    // Unscoped interface view. The preview store filled next takes twelve providers, this view
    // among them.
    this.previewControllerProvider = PreviewProviderFactory.create(previewStorePreviewStoreModule, defaultPreviewControllerProvider);
    ((DelegateFactory<PreviewStore>) previewStoreProvider).setDelegatedProvider(DoubleCheck.provider(PreviewStoreFactory.create(previewStoreMembersInjector, sessionStoreProvider, settingsStoreProvider, videoStoreProvider, photoStoreProvider, panoramaStoreProvider, cameraStoreProvider, dualCameraStoreProvider, zoomStoreProvider, captureSettingsMapperProvider, previewCaptureLensProvider, previewControllerProvider)));
    // Takes lazies of the preview, photo and video stores instead of instances, so constructing
    // the controller does not build them. Each lazy resolves on its first get() and reuses that
    // store afterwards.
    this.sessionControllerImplProvider = DoubleCheck.provider((Provider<SessionControllerImpl>) () -> new SessionControllerImpl(cameraStoreProvider.get(), DoubleCheck.lazy(previewStoreProvider), DoubleCheck.lazy(photoStoreProvider), DoubleCheck.lazy(videoStoreProvider), settingsStoreProvider.get(), dispatcherProvider.get()));
    // Not scoped: each get() calls provideSessionController on the single controller impl. Its
    // only caller here is the scoped session-store lambda.
    this.sessionControllerProvider = (Provider<SessionController>) () -> sessionStoreSessionStoreModule.provideSessionController(sessionControllerImplProvider.get());
    ((DelegateFactory<SessionStore>) sessionStoreProvider).setDelegatedProvider(DoubleCheck.provider((Provider<SessionStore>) () -> {
          // Preview and video stores reach the session store only as lazies. Both of their
          // factories take sessionStoreProvider, so asking for them eagerly here would recurse
          // into the session store being built.
          SessionStore store = new SessionStore(cameraStoreProvider.get(), DoubleCheck.lazy(previewStoreProvider), DoubleCheck.lazy(videoStoreProvider), settingsStoreProvider.get(), sessionControllerProvider.get());
          // The dispatcher is injected after construction, matching the rotation, scene detection
          // and logger lambdas.
          Store_MembersInjector.injectDispatcher(store, dispatcherProvider);
          return store;
        }));
    // Built from the dispatcher, five stores and the handler provider. PhotoOutput and
    // HdrController both receive this one controller.
    this.precaptureControllerProvider = DoubleCheck.provider(PrecaptureControllerFactory.createFactory(dispatcherProvider, cameraStoreProvider, sessionStoreProvider, previewStoreProvider, threeAStoreProvider, settingsStoreProvider, handlerProviderProvider));
    this.microvideoEncoderProvider = DoubleCheck.provider(MicrovideoEncoderFactory.create(appProvider, dispatcherProvider, storageStoreProvider, cameraStoreProvider, sdStorageControllerProvider, settingsStoreProvider, rotationStoreProvider, schedulerProviderProvider));
    this.microvideoSessionProvider = MicrovideoInfoFactory.create(photoStorePhotoProviders, microvideoEncoderProvider);
    this.imageMatcherMicrovideoProvider = DoubleCheck.provider(MicrovideoModeSettingsProvider.create());
    // The renderer comes from the preview-store module object. It is not itself a store and is
    // absent from the store map.
    this.previewRendererProvider = DoubleCheck.provider(PreviewGlRendererFactory.create(previewStorePreviewStoreModule));
    this.codeScannerProvider = DoubleCheck.provider(CodeScannerProvider.create(photoStorePhotoProviders));
    this.photoCaptureLensProvider = DoubleCheck.provider(PhotoCaptureLens_Factory.create(settingsStoreProvider, cameraStoreProvider));
    // The JPEG request factory, built by BeautyControllerFactory, is assigned before the JPEG,
    // photosolid, lucky shot and aux paths that capture it.
    this.captureRequestFactoryProvider = DoubleCheck.provider(BeautyControllerFactory.create(cameraStoreProvider, photoStoreProvider, locationStoreProvider, rotationStoreProvider, settingsStoreProvider, zoomStoreProvider, captureSettingsMapperProvider, photoCaptureLensProvider));
    // The pipeline controller, built by PhotoStatusFactory from the module object, is shared by
    // all photo capture paths.
    this.pipelineControllerProvider = DoubleCheck.provider(PhotoStatusFactory.create(photoStorePhotoProviders));
    // JPEG capture reads the photo-output matcher and uses the shared pipeline controller and
    // request factory.
    this.jpegCaptureSessionProvider = DoubleCheck.provider(JpegCaptureSessionFactory.create(dispatcherProvider, captureRequestFactoryProvider, sessionStoreProvider, schedulerProviderProvider, photoStoreProvider, cameraStoreProvider, pipelineControllerProvider, imageMatcherPhotoOutputProvider, handlerProviderProvider));
    this.jpegCaptureSession2Provider = PhotoSessionFactory.create(photoStorePhotoProviders, jpegCaptureSessionProvider);
    this.hdrCaptureLensProvider = DoubleCheck.provider(HdrCaptureLens_Factory.create());
    this.hdrRequestBuilderProvider = DoubleCheck.provider(HdrRequestBuilderFactory.create(cameraStoreProvider, photoStoreProvider, rotationStoreProvider, settingsStoreProvider, zoomStoreProvider, captureSettingsMapperProvider, hdrCaptureLensProvider));
    this.hdrPhotoOutputProvider = DoubleCheck.provider(HdrOutputFactory.create(dispatcherProvider, sessionStoreProvider, cameraStoreProvider, hdrRequestBuilderProvider, settingsStoreProvider, photoStoreProvider, pipelineControllerProvider, imageMatcherPhotoOutputProvider, handlerProviderProvider, schedulerProviderProvider));
    this.hdrCaptureProcessor2Provider = DoubleCheck.provider(HdrCaptureFactory.create(dispatcherProvider, cameraStoreProvider, sessionStoreProvider, hdrRequestBuilderProvider, settingsStoreProvider, pipelineControllerProvider, photoStoreProvider, imageMatcherPhotoOutputProvider, handlerProviderProvider, schedulerProviderProvider));
    // HDR capture-map entry. The module method receives both HDR processors.
    this.hdrCaptureSessionProvider = HdrProcessorProvider.create(photoStorePhotoProviders, hdrPhotoOutputProvider, hdrCaptureProcessor2Provider);
    this.captureRequestFactory2Provider = DoubleCheck.provider(BurstRequestFactory.create(cameraStoreProvider, photoStoreProvider, locationStoreProvider, settingsStoreProvider, zoomStoreProvider, previewStoreProvider, captureSettingsMapperProvider, photoCaptureLensProvider));
    this.imageMatcherBurstProvider = DoubleCheck.provider(BurstModeSettingsProvider.create());
    // Burst has its own request factory, wired just above, which also takes the preview store.
    this.burstCaptureControllerProvider = DoubleCheck.provider(BurstOutputFactory.create(dispatcherProvider, handlerProviderProvider, schedulerProviderProvider, pipelineControllerProvider, cameraStoreProvider, photoStoreProvider, rotationStoreProvider, sessionStoreProvider, settingsStoreProvider, captureRequestFactory2Provider, imageMatcherPhotoOutputProvider));
    this.burstCaptureSessionProvider = BurstPhotoProvider.create(photoStorePhotoProviders, burstCaptureControllerProvider);
    this.wdrCaptureRequestBuilderProvider = DoubleCheck.provider(WdrCaptureRequestBuilderFactory.create(cameraStoreProvider, photoStoreProvider, locationStoreProvider, rotationStoreProvider, settingsStoreProvider, zoomStoreProvider, captureSettingsMapperProvider, photoCaptureLensProvider));
    // WDR reads the front matcher and has its own request builder with the location store among
    // its inputs.
    this.wdrProcessorProvider = DoubleCheck.provider(WdrProcessorFactory.create(dispatcherProvider, cameraStoreProvider, wdrCaptureRequestBuilderProvider, sessionStoreProvider, settingsStoreProvider, pipelineControllerProvider, photoStoreProvider, imageMatcherFrontProvider, handlerProviderProvider, schedulerProviderProvider));
    this.wdrCaptureSessionProvider = WdrSourceFactory.create(photoStorePhotoProviders, wdrProcessorProvider);
    this.reprocessRequestBuilderProvider = DoubleCheck.provider(ReprocessRequestBuilderFactory.create(cameraStoreProvider, photoStoreProvider, settingsStoreProvider, rotationStoreProvider, zoomStoreProvider, captureSettingsMapperProvider, photoCaptureLensProvider));
    // Photosolid reads the burst and front matchers and takes both the reprocess builder and the
    // JPEG request factory.
    this.photosolidSourceProvider = DoubleCheck.provider(PhotosolidSessionFactory.create(dispatcherProvider, cameraStoreProvider, photoStoreProvider, settingsStoreProvider, reprocessRequestBuilderProvider, captureRequestFactoryProvider, sessionStoreProvider, pipelineControllerProvider, imageMatcherBurstProvider, imageMatcherFrontProvider, handlerProviderProvider, schedulerProviderProvider));
    this.photosolidCaptureSessionProvider = PhotosolidSourceFactory.create(photoStorePhotoProviders, photosolidSourceProvider);
    this.captureHandlerDependenciesProvider = DoubleCheck.provider(CaptureHandlerDependenciesFactory.newFactory(cameraStoreProvider, photoStoreProvider, settingsStoreProvider, rotationStoreProvider, zoomStoreProvider, captureSettingsMapperProvider, photoCaptureLensProvider));
    this.imageMatcherTimerProvider = DoubleCheck.provider(TimerModeSettingsProvider.create());
    // Lucky shot reads the timer and front matchers. Its helper bundle and the JPEG request
    // factory are both wired above.
    this.luckyShotCaptureProvider = DoubleCheck.provider(LuckyShotCaptureFactory.newFactory(dispatcherProvider, cameraStoreProvider, photoStoreProvider, settingsStoreProvider, captureHandlerDependenciesProvider, captureRequestFactoryProvider, sessionStoreProvider, pipelineControllerProvider, imageMatcherTimerProvider, imageMatcherFrontProvider, handlerProviderProvider, schedulerProviderProvider));
    this.luckyShotCaptureSessionProvider = PhotoLensFactory.create(photoStorePhotoProviders, luckyShotCaptureProvider);
    // SNAPSHOT capture-map entry, built through the video bindings object over the SnapshotCapture
    // already shared with the video controller.
    this.snapshotCaptureSessionProvider = VideoModulePhotoFactory.create(videoStoreBindings, snapshotCaptureProvider);
    this.photoRequestFactoryProvider = DoubleCheck.provider(PhotoRequestFactoryProvider.create(cameraStoreProvider, beautyStoreProvider, settingsStoreProvider, zoomStoreProvider, captureSettingsMapperProvider, photoCaptureLensProvider));
    this.faceBeautyProcessorImplProvider = DoubleCheck.provider(FaceBeautyProcessorImpl_Factory.create(settingsStoreProvider, dispatcherProvider));
    this.faceBeautyProcessorProvider = FaceBeautyModuleProvider.create(faceBeautyModule, faceBeautyProcessorImplProvider);
    // Beauty capture uses the front matcher, its own photo request factory and the unscoped
    // face-beauty view.
    this.beautyYuvCaptureProvider = DoubleCheck.provider(BeautyYuvCaptureFactory.create(dispatcherProvider, schedulerProviderProvider, photoRequestFactoryProvider, sessionStoreProvider, settingsStoreProvider, faceBeautyProcessorProvider, cameraStoreProvider, pipelineControllerProvider, imageMatcherFrontProvider, handlerProviderProvider));
    this.beautyCaptureSessionProvider = BeautyPhotoProvider.create(photoStorePhotoProviders, beautyYuvCaptureProvider);
    this.bokehPreviewEngineProvider = DoubleCheck.provider(BokehPreviewEngine_Factory.create(previewStoreProvider, cameraStoreProvider, photoStoreProvider, threeAStoreProvider, dualCameraStoreProvider, settingsStoreProvider));
    this.bokehControllerProvider = BokehEngineModule_ProvideEngineFactory.create(bokehDualCameraStoreDualCameraStoreBinding, bokehPreviewEngineProvider);
    // The bokeh dual store takes faceDetectionStoreProvider while it is still a placeholder.
    this.bokehDualCameraStoreProvider = DoubleCheck.provider(BokehDualCameraStore_Factory.create(bokehDualCameraStoreMembersInjector, dualCameraStoreProvider, settingsStoreProvider, cameraStoreProvider, sessionStoreProvider, previewStoreProvider, faceDetectionStoreProvider, threeAStoreProvider, bokehControllerProvider));
    this.faceDetectionControllerImplProvider = DoubleCheck.provider(FaceDetectionControllerImpl_Factory.create(threeAStoreProvider, cameraStoreProvider, settingsStoreProvider, bokehDualCameraStoreProvider));
    // Unscoped view. The step after it fills faceDetectionStoreProvider, closing the cycle face
    // detection store, then controller impl, then bokeh dual store, then back.
    this.faceDetectionControllerProvider = FaceDetectionControllerFactory.create(faceDetectionStoreFaceDetectionStoreModule, faceDetectionControllerImplProvider);
    ((DelegateFactory<FaceDetectionStore>) faceDetectionStoreProvider).setDelegatedProvider(DoubleCheck.provider(FaceDetectionStoreFactory.create(faceDetectionStoreMembersInjector, settingsStoreProvider, sessionStoreProvider, cameraStoreProvider, previewStoreProvider, faceDetectionControllerProvider)));
    this.bokehSnapshotRequestBuilderProvider = DoubleCheck.provider(BokehSnapshotRequestBuilderFactory.create(cameraStoreProvider, dualCameraStoreProvider, settingsStoreProvider, zoomStoreProvider, captureSettingsMapperProvider, photoCaptureLensProvider, auxCameraCaptureLensProvider));
    // The bokeh capture controller reads the portrait and default matchers, and uses the
    // face-beauty view and the dual-camera store.
    this.bokehCaptureControllerProvider = DoubleCheck.provider(BokehSnapshotFactory.create(dispatcherProvider, cameraStoreProvider, sessionStoreProvider, dualCameraStoreProvider, faceDetectionStoreProvider, threeAStoreProvider, settingsStoreProvider, bokehSnapshotRequestBuilderProvider, handlerProviderProvider, faceBeautyProcessorProvider, imageMatcherPortraitProvider, imageMatcherDefaultProvider));
    this.bokehDualcamCaptureSessionProvider = BokehPhotoProvider.create(photoStorePhotoProviders, bokehCaptureControllerProvider);
    this.bokehRequestBuilderProvider = DoubleCheck.provider(BokehRequestBuilderFactory.create(cameraStoreProvider, bokehSingleCameraStoreProvider, locationStoreProvider, rotationStoreProvider, settingsStoreProvider, zoomStoreProvider, captureSettingsMapperProvider, photoCaptureLensProvider));
    // The single-camera bokeh processor reads the portrait matcher and takes thirteen providers.
    this.bokehSingleCameraProcessorProvider = DoubleCheck.provider(BokehSingleCameraProcessorFactory.create(bokehRequestBuilderProvider, sessionStoreProvider, cameraStoreProvider, settingsStoreProvider, faceDetectionStoreProvider, threeAStoreProvider, rotationStoreProvider, dispatcherProvider, schedulerProviderProvider, handlerProviderProvider, pipelineControllerProvider, faceBeautyProcessorProvider, imageMatcherPortraitProvider));
    this.bokehSinglecamCaptureSessionProvider = BokehAltPhotoProvider.create(photoStorePhotoProviders, bokehSingleCameraProcessorProvider);
    // Eleven capture types. builder(11) matches the puts. AUX_CAMERA gets its placeholder here,
    // filled only at the end of initialize().
    this.mapOfCaptureTypeAndPhotoCaptureSessionProvider = MapFactory.create(MapProviderFactory.<CaptureType, PhotoCaptureSession>builder(11)
            .put(CaptureType.JPEG, jpegCaptureSession2Provider)
            .put(CaptureType.HDR, hdrCaptureSessionProvider)
            .put(CaptureType.BURST, burstCaptureSessionProvider)
            .put(CaptureType.WDR, wdrCaptureSessionProvider)
            .put(CaptureType.PHOTOSOLID, photosolidCaptureSessionProvider)
            .put(CaptureType.LUCKY_SHOT, luckyShotCaptureSessionProvider)
            .put(CaptureType.SNAPSHOT, snapshotCaptureSessionProvider)
            .put(CaptureType.BEAUTY, beautyCaptureSessionProvider)
            .put(CaptureType.BOKEH_DUALCAM, bokehDualcamCaptureSessionProvider)
            .put(CaptureType.BOKEH_SINGLECAM, bokehSinglecamCaptureSessionProvider)
            .put(CaptureType.AUX_CAMERA, auxCameraCaptureSessionProvider)
            .build());
    // PhotoOutput receives nineteen providers. Among them are three matchers (photo-output, front,
    // microvideo), the microvideo session, the renderer, the code scanner and the capture-type map
    // provider.
    this.photoOutputProvider = DoubleCheck.provider(PhotoStoreFactory.create(applicationProvider, dispatcherProvider, sessionStoreProvider, cameraStoreProvider, settingsStoreProvider, threeAStoreProvider, locationStoreProvider, rotationStoreProvider, precaptureControllerProvider, zoomStoreProvider, batteryStoreProvider, microvideoSessionProvider, imageMatcherPhotoOutputProvider, imageMatcherFrontProvider, imageMatcherMicrovideoProvider, previewRendererProvider, codeScannerProvider, handlerProviderProvider, mapOfCaptureTypeAndPhotoCaptureSessionProvider));
    // Unscoped view built from the module object and the scoped PhotoOutput. PhotoStore receives
    // this view.
    this.captureRequestBuilderProvider = PhotoStoreEntryFactory.create(photoStorePhotoProviders, photoOutputProvider);
    // HdrController takes photoStoreProvider while it is still a placeholder. The photo store is
    // filled right after, using this controller.
    this.hdrControllerProvider = DoubleCheck.provider(HdrProcessor_Factory.create(hdrControllerFactory, previewStoreProvider, precaptureControllerProvider, threeAStoreProvider, settingsStoreProvider, sessionStoreProvider, photoStoreProvider));
    ((DelegateFactory<PhotoStore>) photoStoreProvider).setDelegatedProvider(DoubleCheck.provider(PhotoStoreFactory2.create(photoStoreMembersInjector, sessionStoreProvider, cameraStoreProvider, settingsStoreProvider, threeAStoreProvider, storageStoreProvider, batteryStoreProvider, captureRequestBuilderProvider, hdrControllerProvider, codeScannerProvider)));
    ((DelegateFactory<StorageStore>) storageStoreProvider).setDelegatedProvider(DoubleCheck.provider(StorageStore_Factory.create(storageStoreMembersInjector, applicationProvider, storageControllerProvider, photoStoreProvider, settingsStoreProvider)));
    // The HDR lens and both resolution lenses feed the settings interceptor chain and, as the same
    // scoped instances, the support-lens map.
    this.hdrLensProvider = DoubleCheck.provider(HdrLens_Factory.create(cameraStoreProvider, storageStoreProvider, settingsStoreProvider));
    this.cameraResolutionRearLensProvider = DoubleCheck.provider(CameraResolutionRearLens_Factory.create(cameraStoreProvider, settingsStoreProvider));
    this.cameraResolutionFrontLensProvider = DoubleCheck.provider(CameraResolutionFrontLens_Factory.create(cameraStoreProvider, settingsStoreProvider));
    this.chainedSettingsInterceptorProvider = DoubleCheck.provider(ChainedSettingsInterceptor_Factory.create(hdrLensProvider, cameraResolutionRearLensProvider, cameraResolutionFrontLensProvider));
    // The raw cast reuses the scoped chained interceptor, so SettingsInterceptor and
    // ChainedSettingsInterceptor are one object.
    this.settingsInterceptorProvider = (Provider) chainedSettingsInterceptorProvider;
    // Store<?> views follow. Each is unscoped and only wraps its store's provider for the store
    // map.
    this.cameraStoreAsStoreProvider = CameraStoreModule_ProvideStoreFactory.create(cameraStoreProvider);
    this.sessionStoreAsStoreProvider = SessionStoreFactory.create(sessionStoreProvider);
    this.previewStoreAsStoreProvider = PreviewStoreProviderFactory.create(previewStoreProvider);
    this.photoStoreAsStoreProvider = StoreFactory.create(photoStorePhotoProviders, photoStoreProvider);
    this.videoStoreAsStoreProvider = VideoStoreProvider.create(videoStoreProvider);
    this.panoramaStoreAsStoreProvider = ProvidedStoreFactory.create(panoramaStoreProvider);
    this.faceDetectionStoreAsStoreProvider = FaceDetectionBaseStoreFactory.create(faceDetectionStoreProvider);
    this.zoomStoreAsStoreProvider = ZoomStoreStore_Factory.create(zoomStoreProvider);
    this.batteryStoreAsStoreProvider = BatteryStoreProviderFactory.create(batteryStoreProvider);
    this.timerControllerImplProvider = DoubleCheck.provider(TimerControllerImplFactory.create());
    this.timerControllerProvider = TimerControllerProviderFactory.create(timerStoreTimerStoreModule, timerControllerImplProvider);
    // TimerStore takes only its injector and the controller view. Per-activity plugins reach it
    // through this scoped provider.
    this.timerStoreProvider = DoubleCheck.provider(TimerStoreFactory.create(timerStoreMembersInjector, timerControllerProvider));
    this.timerStoreAsStoreProvider = TimerStoreProviderFactory.create(timerStoreProvider);
    this.storageStoreAsStoreProvider = StorageStoreProvider.create(storageStoreProvider);
    // The sound player store takes the App and the settings store.
    this.soundPlayerStoreProvider = DoubleCheck.provider(SoundPlayerStoreFactory.create(soundPlayerStoreMembersInjector, appProvider, settingsStoreProvider));
    this.soundPlayerStoreAsStoreProvider = SoundStoreFactory.create(soundPlayerStoreProvider);
    // The connectivity store takes only its injector. The crash-reporting store also receives it.
    this.connectivityStoreProvider = DoubleCheck.provider(ConnectivityStoreFactory.create(connectivityStoreMembersInjector));
    this.connectivityStoreAsStoreProvider = com.bq.camera3.common.connectivity.StoreFactory.create(connectivityStoreProvider);
    this.dualCameraStoreAsStoreProvider = StoreModule_Factory.create(dualCameraStoreProvider);
    this.auxCaptureRequestBuilderProvider = DoubleCheck.provider(AuxCaptureRequestBuilderFactory.create(auxCameraStoreProvider, cameraStoreProvider, settingsStoreProvider, zoomStoreProvider, captureSettingsMapperProvider, auxCameraCaptureLensProvider));
    this.auxCameraControllerImplProvider = DoubleCheck.provider(AuxCameraFactory.createFactory(appProvider, dispatcherProvider, imageMatcherDefaultProvider, auxCaptureRequestBuilderProvider, handlerProviderProvider));
    // Unscoped interface view. The step after it fills auxCameraStoreProvider, which the aux
    // request builder captured before it existed.
    this.auxCameraControllerProvider = AuxCameraStatusFactory.create(auxCameraStoreStoreAccessor, auxCameraControllerImplProvider);
    ((DelegateFactory<AuxCameraStore>) auxCameraStoreProvider).setDelegatedProvider(DoubleCheck.provider(AuxCameraStoreFactory.create(auxCameraStoreMembersInjector, cameraStoreProvider, sessionStoreProvider, threeAStoreProvider, settingsStoreProvider, batteryStoreProvider, auxCameraControllerProvider, captureSettingsMapperProvider, auxCameraCaptureLensProvider)));
    this.auxCameraStoreAsStoreProvider = AuxCameraStoreProviderFactory.create(auxCameraStoreProvider);
    this.bokehDualCameraStoreAsStoreProvider = BokehDualCameraStore_ProvideStoreFactory.create(bokehDualCameraStoreProvider);
    this.bokehSingleCameraStoreAsStoreProvider = BokehModule_ProvideStoreFactory.create(bokehSingleCameraStoreProvider);
    this.mediaMergerStoreAsStoreProvider = com.bq.camera3.camera.hardware.session.output.video.fastmotion.StoreFactory.create(mediaMergerStoreProvider);
    this.beautyStoreAsStoreProvider = BeautyStoreAsStoreProvider.create(beautyStoreProvider);
    // Built from the Context only. The raw-cast AnalyticsController view on the next line shares
    // the same instance.
    this.firebaseAnalyticsControllerProvider = DoubleCheck.provider(TrackerFactory.create(contextProvider));
    this.analyticsControllerProvider = (Provider) firebaseAnalyticsControllerProvider;
    this.analyticsStoreProvider = DoubleCheck.provider(AnalyticsStoreFactory.create(analyticsStoreMembersInjector, analyticsControllerProvider));
    // A lambda with no inputs. The performance store receives the single trace controller.
    this.traceControllerProvider = DoubleCheck.provider((Provider<TraceController>) () -> new FirebaseTraceController());
    this.performanceStoreProvider = DoubleCheck.provider(PerformanceStoreProvider.create(performanceStoreMembersInjector, traceControllerProvider));
    this.perflockStoreProvider = DoubleCheck.provider(PerflockStoreFactory.create(perflockStoreMembersInjector));
    // Built from nine providers' values on its first get(). Because it is in the store map, that
    // first get() happens no later than the first getStores() call.
    this.sceneDetectionStoreProvider = DoubleCheck.provider((Provider<SceneDetectionStore>) () -> {
          SceneDetectionStore store = new SceneDetectionStore(previewRendererProvider.get(), appProvider.get(), cameraStoreProvider.get(), sessionStoreProvider.get(), settingsStoreProvider.get(), storageStoreProvider.get(), rotationStoreProvider.get(), photoStoreProvider.get(), batteryStoreProvider.get());
          Store_MembersInjector.injectDispatcher(store, dispatcherProvider);
          return store;
        });
    // The logger store takes only the Context. The crash reporter and each settings fragment
    // receive it.
    this.loggerStoreProvider = DoubleCheck.provider((Provider<LoggerStore>) () -> {
          LoggerStore store = new LoggerStore(contextProvider.get());
          Store_MembersInjector.injectDispatcher(store, dispatcherProvider);
          return store;
        });
    this.crashReporterProvider = DoubleCheck.provider(CrashReporterFactory.create(loggerStoreProvider, contextProvider));
    this.crashReportingControllerProvider = DoubleCheck.provider(
        (Provider<CrashReportingController>) () -> new CrashReportingController(crashReporterProvider.get()));
    // This store's injector is created inline instead of in a field, and it still carries the
    // shared dispatcher.
    this.crashReportingStoreProvider = DoubleCheck.provider(CrashReportingStoreFactory.create(
        CrashReportingStoreMembersInjector.create(dispatcherProvider), connectivityStoreProvider, contextProvider,
        crashReportingControllerProvider));
    // 28 stores keyed by class. builder(28) matches the puts. Some values are raw casts of a
    // store's own provider and others go through a Store<?> view; either way the value is the
    // scoped store. The map is unscoped: each get() makes a new map and calls get() on all 28.
    this.mapOfClassAndStoreProvider = MapFactory.create(MapProviderFactory.<Class<?>, Store<?>>builder(28)
            .put(CameraStore.class, cameraStoreAsStoreProvider)
            .put(SettingsStore.class, (Provider) settingsStoreProvider)
            .put(SessionStore.class, sessionStoreAsStoreProvider)
            .put(PreviewStore.class, previewStoreAsStoreProvider)
            .put(PhotoStore.class, photoStoreAsStoreProvider)
            .put(VideoStore.class, videoStoreAsStoreProvider)
            .put(PanoramaStore.class, panoramaStoreAsStoreProvider)
            .put(ThreeAStore.class, (Provider) threeAStoreProvider)
            .put(FaceDetectionStore.class, faceDetectionStoreAsStoreProvider)
            .put(ZoomStore.class, zoomStoreAsStoreProvider)
            .put(BatteryStore.class, batteryStoreAsStoreProvider)
            .put(TimerStore.class, timerStoreAsStoreProvider)
            .put(StorageStore.class, storageStoreAsStoreProvider)
            .put(SoundPlayerStore.class, soundPlayerStoreAsStoreProvider)
            .put(ConnectivityStore.class, connectivityStoreAsStoreProvider)
            .put(DualCameraStore.class, dualCameraStoreAsStoreProvider)
            .put(AuxCameraStore.class, auxCameraStoreAsStoreProvider)
            .put(BokehDualCameraStore.class, bokehDualCameraStoreAsStoreProvider)
            .put(BokehSingleCameraStore.class, bokehSingleCameraStoreAsStoreProvider)
            .put(MediaMergerStore.class, mediaMergerStoreAsStoreProvider)
            .put(BeautyStore.class, beautyStoreAsStoreProvider)
            .put(AnalyticsStore.class, (Provider) analyticsStoreProvider)
            .put(PerformanceStore.class, (Provider) performanceStoreProvider)
            .put(PerflockStore.class, (Provider) perflockStoreProvider)
            .put(SceneDetectionStore.class, (Provider) sceneDetectionStoreProvider)
            .put(RotationStore.class, (Provider) rotationStoreProvider)
            .put(LoggerStore.class, (Provider) loggerStoreProvider)
            .put(CrashReportingStore.class, (Provider) crashReportingStoreProvider)
            .build());
    // Nine more support lenses, each scoped and built from the camera store. The flash lens also
    // takes the photo store and the fps lens the settings store.
    this.cameraFormatFrontLensProvider = DoubleCheck.provider(CameraFormatFrontLens_Factory.create(cameraStoreProvider));
    this.cameraFormatRearLensProvider = DoubleCheck.provider(CameraFormatRearLens_Factory.create(cameraStoreProvider));
    this.flashLensProvider = DoubleCheck.provider(FlashLens_Factory.create(cameraStoreProvider, photoStoreProvider));
    this.jpegFormatLensProvider = DoubleCheck.provider(JpegFormatLens_Factory.create(cameraStoreProvider));
    this.videoFpsLensProvider = DoubleCheck.provider(VideoFpsLens_Factory.create(cameraStoreProvider, settingsStoreProvider));
    this.videoFrontQualityLensProvider = DoubleCheck.provider(VideoFrontQualityLens_Factory.create(cameraStoreProvider));
    this.videoRearQualityLensProvider = DoubleCheck.provider(VideoRearQualityLens_Factory.create(cameraStoreProvider));
    this.videoStabilizerLensProvider = DoubleCheck.provider(VideoStabilizerLens_Factory.create(cameraStoreProvider));
    this.videoTorchLensProvider = DoubleCheck.provider(VideoTorchLens_Factory.create(cameraStoreProvider));
    // Twelve lenses keyed by setting class. builder(12) matches the puts. The HDR and VideoFps
    // keys come from CaptureSettings and the rest from Settings.
    this.mapOfClassAndSupportLensProvider = MapFactory.create(MapProviderFactory.<Class<?>, SupportLens<?>>builder(12)
            .put(Settings.CameraFormatFront.class, (Provider) cameraFormatFrontLensProvider)
            .put(Settings.CameraFormatRear.class, (Provider) cameraFormatRearLensProvider)
            .put(Settings.CameraResolutionFront.class, (Provider) cameraResolutionFrontLensProvider)
            .put(Settings.CameraResolutionRear.class, (Provider) cameraResolutionRearLensProvider)
            .put(Settings.Flash.class, (Provider) flashLensProvider)
            .put(CaptureSettings.Hdr.class, (Provider) hdrLensProvider)
            .put(Settings.JpegFormat.class, (Provider) jpegFormatLensProvider)
            .put(CaptureSettings.VideoFps.class, (Provider) videoFpsLensProvider)
            .put(Settings.VideoFrontQuality.class, (Provider) videoFrontQualityLensProvider)
            .put(Settings.VideoRearQuality.class, (Provider) videoRearQualityLensProvider)
            .put(Settings.VideoStabilizer.class, (Provider) videoStabilizerLensProvider)
            .put(Settings.VideoTorch.class, (Provider) videoTorchLensProvider)
            .build());
    // Takes both maps. The step after it fills settingsStoreProvider with a store built from this
    // context and the interceptor.
    this.settingsContextProvider = DoubleCheck.provider(SettingsContext_Factory.create(mapOfClassAndStoreProvider, mapOfClassAndSupportLensProvider, dispatcherProvider));
    ((DelegateFactory<SettingsStore>) settingsStoreProvider).setDelegatedProvider(DoubleCheck.provider(SettingsStore_Factory.create(settingsStoreMembersInjector, appProvider, cameraStoreProvider, settingsInterceptorProvider, settingsContextProvider)));
    // Takes the settings store, which is filled just above. The camera store view of this
    // controller is wired next.
    this.cameraControllerImplProvider = DoubleCheck.provider(CameraControllerImpl_Factory.create(appProvider, settingsStoreProvider, dispatcherProvider, handlerProviderProvider));
    // Unscoped view. The step after it fills cameraStoreProvider, the last store placeholder.
    this.cameraControllerProvider = CameraStoreModule_ProvideControllerFactory.create(cameraStoreCameraStoreModule, cameraControllerImplProvider);
    ((DelegateFactory<CameraStore>) cameraStoreProvider).setDelegatedProvider(DoubleCheck.provider(CameraStore_Factory.create(cameraStoreMembersInjector, cameraControllerProvider, settingsStoreProvider)));
    // Aux photosolid output reads the burst and front matchers. The step after it fills the
    // AUX_CAMERA session placeholder that the capture map took much earlier.
    this.auxPhotosolidOutputProvider = DoubleCheck.provider(AuxCameraControllerFactory.create(dispatcherProvider, cameraStoreProvider, photoStoreProvider, auxCameraStoreProvider, settingsStoreProvider, captureRequestFactoryProvider, sessionStoreProvider, pipelineControllerProvider, imageMatcherBurstProvider, imageMatcherFrontProvider, schedulerProviderProvider, handlerProviderProvider));
    ((DelegateFactory<PhotoCaptureSession>) auxCameraCaptureSessionProvider).setDelegatedProvider(AuxCameraPhotoProvider.create(photoStorePhotoProviders, auxPhotosolidOutputProvider));
    // App-scoped volume-key handler, used only as the SLOWMOTION entry of each activity's key map.
    this.videoVolumeKeyHandlerProvider = DoubleCheck.provider(VideoVolumeKeyHandlerFactory.create(dispatcherProvider, sessionStoreProvider, videoStoreProvider, settingsStoreProvider));
    // App-scoped descriptor set. Each activity's ManualControlsPlugin receives the same set.
    this.setOfManualControlDescriptorProvider = DoubleCheck.provider(ManualControlsSetFactory.create(cameraStoreProvider));
  }

  // Builds a new CameraComponentImpl on every call. App-wide stores come from this component's
  // fields and stay shared, while the plugins are scoped to the returned component.
  @Override
  public CameraComponent newCameraComponent(MainActivity.ActivityModule activityModule) {
    return new CameraComponentImpl(activityModule);
  }

  @Override
  public Dispatcher getDispatcher() {
    // Returns the same scoped Dispatcher every time; the first call creates it.
    return dispatcherProvider.get();
  }

  @Override
  public Map<Class<?>, Store<?>> getStores() {
    // Not cached: each call returns a new map object, but the stores inside are the same scoped
    // instances.
    return mapOfClassAndStoreProvider.get();
  }

  @Override
  public Map<Class<?>, SupportLens<?>> getSupportLenses() {
    // Like getStores(): a new map each call, holding the same scoped lenses.
    return mapOfClassAndSupportLensProvider.get();
  }

  /** Per-activity component: the plugins and everything built on the Activity. */
  private final class CameraComponentImpl implements CameraComponent {
    /**
     * Supplies the Activity. A null value is rejected in the constructor.
     */
    private final MainActivity.ActivityModule activityModule;

    /**
     * Plugin injectors: every plugin gets a SimplePlugin injector over the app dispatcher
     * provider, so plugins dispatch through the same Dispatcher as the stores.
     */
    private MembersInjector<CodeScannerPlugin> codeScannerPluginMembersInjector;

    private MembersInjector<CommonControlsPlugin> commonControlsPluginMembersInjector;

    private MembersInjector<GoogleLensPlugin> googleLensPluginMembersInjector;

    private MembersInjector<PanoramaControlsPlugin> panoramaControlsPluginMembersInjector;

    private MembersInjector<PhotoControlsPlugin> photoControlsPluginMembersInjector;

    private MembersInjector<PortraitControlsPlugin> portraitControlsPluginMembersInjector;

    private MembersInjector<SwitchCameraPlugin> switchCameraPluginMembersInjector;

    private MembersInjector<SwitchInputTypePlugin> switchInputTypePluginMembersInjector;

    private MembersInjector<VideoControlsPlugin> videoControlsPluginMembersInjector;

    private MembersInjector<ZoomControlsPlugin> zoomControlsPluginMembersInjector;

    private MembersInjector<RootViewControllerPlugin> rootViewControllerPluginMembersInjector;

    private MembersInjector<ExternalAppsPlugin> externalAppsPluginMembersInjector;

    private MembersInjector<AfAeLockPlugin> afAeLockPluginMembersInjector;

    private MembersInjector<ThreeAPlugin> threeAPluginMembersInjector;

    private MembersInjector<FaceDetectionPlugin> faceDetectionPluginMembersInjector;

    private MembersInjector<HardwareKeysPlugin> hardwareKeysPluginMembersInjector;

    private MembersInjector<ManualControlsPlugin> manualControlsPluginMembersInjector;

    private MembersInjector<ErrorHandlingPlugin> errorHandlingPluginMembersInjector;

    private MembersInjector<LaunchPlugin> launchPluginMembersInjector;

    private MembersInjector<ScreenBrightnessPlugin> screenBrightnessPluginMembersInjector;

    private MembersInjector<NavBarPlugin> navBarPluginMembersInjector;

    private MembersInjector<PreviewOverlayControlsPlugin> previewOverlayControlsPluginMembersInjector;

    private MembersInjector<PreviewPlugin> previewPluginMembersInjector;

    private MembersInjector<EyeEnlargementQuickSetting> eyeEnlargementQuickSettingMembersInjector;

    private MembersInjector<FaceSlenderQuickSetting> faceSlenderQuickSettingMembersInjector;

    private MembersInjector<FastMotionValueQuickSetting> fastMotionValueQuickSettingMembersInjector;

    private MembersInjector<FlashQuickSetting> flashQuickSettingMembersInjector;

    private MembersInjector<HdrQuickSetting> hdrQuickSettingMembersInjector;

    private MembersInjector<MicrophoneQuickSetting> microphoneQuickSettingMembersInjector;

    private MembersInjector<MicrovideoQuickSetting> microvideoQuickSettingMembersInjector;

    private MembersInjector<QuickSettingsPlugin> quickSettingsPluginMembersInjector;

    private MembersInjector<SettingsButtonQuickSetting> settingsButtonQuickSettingMembersInjector;

    private MembersInjector<SkinWhiteningQuickSetting> skinWhiteningQuickSettingMembersInjector;

    private MembersInjector<TimeLapseValueQuickSetting> timeLapseValueQuickSettingMembersInjector;

    private MembersInjector<TimerQuickSetting> timerQuickSettingMembersInjector;

    private MembersInjector<TorchQuickSetting> torchQuickSettingMembersInjector;

    private MembersInjector<VideoFpsQuickSetting> videoFpsQuickSettingMembersInjector;

    /**
     * These two plugin providers are also given to the settings fragment injector, so that
     * fragment sees this component's instances.
     */
    private Provider<ScreenBrightnessPlugin> screenBrightnessPluginProvider;

    private Provider<RootViewControllerPlugin> rootViewControllerPluginProvider;

    private MembersInjector<CameraSettingsFragment> cameraSettingsFragmentMembersInjector;

    private MembersInjector<SoundPlayerPlugin> soundPlayerPluginMembersInjector;

    private MembersInjector<ThumbnailPlugin> thumbnailPluginMembersInjector;

    private MembersInjector<TimerPlugin> timerPluginMembersInjector;

    private MembersInjector<TooltipsPlugin> tooltipsPluginMembersInjector;

    private MembersInjector<FaceBeautyTuningFragment> faceBeautyTuningFragmentMembersInjector;

    private MembersInjector<LuckyShotTuningFragment> luckyShotTuningFragmentMembersInjector;

    private MembersInjector<TuningFragment> tuningFragmentMembersInjector;

    private MembersInjector<TuningOptionsPlugin> tuningOptionsPluginMembersInjector;

    private MembersInjector<WdrTuningFragment> wdrTuningFragmentMembersInjector;

    private Provider<CodeScannerPlugin> codeScannerPluginProvider;

    private Provider<Plugin> codeScannerPluginAsPluginProvider;

    private Provider<CommonControlsPlugin> commonControlsPluginProvider;

    private Provider<Plugin> commonControlsPluginAsPluginProvider;

    /**
     * Scoped per component, so each activity's plugins see the Activity this component was created
     * for.
     */
    private Provider<Activity> activityProvider;

    private Provider<PreviewPlugin> previewPluginProvider;

    private Provider<SwitchInputTypePlugin> switchInputTypePluginProvider;

    private Provider<PreviewOverlayControlsPlugin> previewOverlayControlsPluginProvider;

    private Provider<GoogleLensPlugin> googleLensPluginProvider;

    private Provider<Plugin> googleLensPluginAsPluginProvider;

    private Provider<PanoramaControlsPlugin> panoramaControlsPluginProvider;

    private Provider<Plugin> panoramaControlsPluginAsPluginProvider;

    private Provider<PhotoControlsPlugin> photoControlsPluginProvider;

    private Provider<Plugin> photoControlsPluginAsPluginProvider;

    private Provider<PortraitControlsPlugin> portraitControlsPluginProvider;

    private Provider<Plugin> portraitControlsPluginAsPluginProvider;

    private Provider<SwitchCameraPlugin> switchCameraPluginProvider;

    private Provider<Plugin> switchCameraPluginAsPluginProvider;

    private Provider<Plugin> switchInputTypePluginAsPluginProvider;

    private Provider<VideoControlsPlugin> videoControlsPluginProvider;

    private Provider<Plugin> videoControlsPluginAsPluginProvider;

    private Provider<ManualControlsPlugin> manualControlsPluginProvider;

    private Provider<ZoomControlsPlugin> zoomControlsPluginProvider;

    private Provider<Plugin> zoomControlsPluginAsPluginProvider;

    private Provider<Plugin> rootViewControllerPluginAsPluginProvider;

    private Provider<ExternalAppsPlugin> externalAppsPluginProvider;

    private Provider<AfAeLockPlugin> afAeLockPluginProvider;

    private Provider<Plugin> afAeLockPluginAsPluginProvider;

    private Provider<ThreeAPlugin> threeAPluginProvider;

    private Provider<Plugin> threeAPluginAsPluginProvider;

    private Provider<FaceDetectionPlugin> faceDetectionPluginProvider;

    private Provider<Plugin> faceDetectionPluginAsPluginProvider;

    private Provider<PanoramaHardwareKeysHandler> panoramaHardwareKeysHandlerProvider;

    private Provider<PhotoHardwareKeysHandler> photoHardwareKeysHandlerProvider;

    private Provider<PhotoVolumeKeyHandler> photoVolumeKeyHandlerProvider;

    private Provider<VideoSnapshotVolumeKeyHandler> videoSnapshotVolumeKeyHandlerProvider;

    private Provider<VideoZoomVolumeKeyHandler> videoZoomVolumeKeyHandlerProvider;

    private Provider<VideoHardwareKeysHandler> videoHardwareKeysHandlerProvider;

    /**
     * Key handler per camera mode: photo auto bursts on hold, the other photo modes use the
     * volume-key photo setting, video takes snapshots, time lapse zooms, slow and fast motion only
     * toggle recording or follow the video volume-key setting.
     */
    private Provider<Map<CameraMode, HardwareKeysHandler>> mapOfCameraModeAndHardwareKeysHandlerProvider;

    /**
     * Built from the settings store and the per-mode key map.
     */
    private Provider<HardwareKeysPlugin> hardwareKeysPluginProvider;

    private Provider<Plugin> manualControlsPluginAsPluginProvider;

    private Provider<ErrorHandlingPlugin> errorHandlingPluginProvider;

    private Provider<Plugin> errorHandlingPluginAsPluginProvider;

    private Provider<LaunchPlugin> launchPluginProvider;

    private Provider<Plugin> launchPluginAsPluginProvider;

    private Provider<Plugin> screenBrightnessPluginAsPluginProvider;

    private Provider<NavBarPlugin> navBarPluginProvider;

    private Provider<Plugin> navBarPluginAsPluginProvider;

    private Provider<Plugin> previewOverlayControlsPluginAsPluginProvider;

    private Provider<Plugin> previewPluginAsPluginProvider;

    private Provider<QuickSettingsPlugin> quickSettingsPluginProvider;

    private Provider<EyeEnlargementQuickSetting> eyeEnlargementQuickSettingProvider;

    private Provider<Plugin> eyeEnlargementQuickSettingAsPluginProvider;

    private Provider<FaceSlenderQuickSetting> faceSlenderQuickSettingProvider;

    private Provider<Plugin> faceSlenderQuickSettingAsPluginProvider;

    private Provider<FastMotionValueQuickSetting> fastMotionValueQuickSettingProvider;

    private Provider<Plugin> fastMotionValueQuickSettingAsPluginProvider;

    private Provider<FlashQuickSetting> flashQuickSettingProvider;

    private Provider<Plugin> flashQuickSettingAsPluginProvider;

    private Provider<HdrQuickSetting> hdrQuickSettingProvider;

    private Provider<Plugin> hdrQuickSettingAsPluginProvider;

    private Provider<MicrophoneQuickSetting> microphoneQuickSettingProvider;

    private Provider<Plugin> microphoneQuickSettingAsPluginProvider;

    private Provider<MicrovideoQuickSetting> microvideoQuickSettingProvider;

    private Provider<Plugin> microvideoQuickSettingAsPluginProvider;

    private Provider<Plugin> quickSettingsPluginAsPluginProvider;

    private Provider<SettingsButtonQuickSetting> settingsButtonQuickSettingProvider;

    private Provider<Plugin> settingsButtonQuickSettingAsPluginProvider;

    private Provider<SkinWhiteningQuickSetting> skinWhiteningQuickSettingProvider;

    private Provider<Plugin> skinWhiteningQuickSettingAsPluginProvider;

    private Provider<TimeLapseValueQuickSetting> timeLapseValueQuickSettingProvider;

    private Provider<Plugin> timeLapseValueQuickSettingAsPluginProvider;

    private Provider<TimerQuickSetting> timerQuickSettingProvider;

    private Provider<Plugin> timerQuickSettingAsPluginProvider;

    private Provider<TorchQuickSetting> torchQuickSettingProvider;

    private Provider<Plugin> torchQuickSettingAsPluginProvider;

    private Provider<VideoFpsQuickSetting> videoFpsQuickSettingProvider;

    private Provider<Plugin> videoFpsQuickSettingAsPluginProvider;

    private Provider<SoundPlayerPlugin> soundPlayerPluginProvider;

    private Provider<Plugin> soundPlayerPluginAsPluginProvider;

    private Provider<ThumbnailPlugin> thumbnailPluginProvider;

    private Provider<Plugin> thumbnailPluginAsPluginProvider;

    private Provider<TimerPlugin> timerPluginProvider;

    private Provider<Plugin> timerPluginAsPluginProvider;

    private Provider<BokehDistanceTooltip> bokehDistanceTooltipProvider;

    private Provider<BokehLowLightTooltip> bokehLowLightTooltipProvider;

    private Provider<BokehMoveCloserTooltip> bokehMoveCloserTooltipProvider;

    private Provider<BokehNoSceneTooltip> bokehNoSceneTooltipProvider;

    private Provider<BurstTooltip> burstTooltipProvider;

    private Provider<ExposureCompensationTooltip> exposureCompensationTooltipProvider;

    private Provider<FlashTooltip> flashTooltipProvider;

    private Provider<FocusLockTooltip> focusLockTooltipProvider;

    private Provider<HdrTooltip> hdrTooltipProvider;

    private Provider<SceneTooltip> sceneTooltipProvider;

    private Provider<Map<Class<?>, Tooltip>> mapOfClassAndTooltipProvider;

    private Provider<TooltipsPlugin> tooltipsPluginProvider;

    private Provider<Plugin> tooltipsPluginAsPluginProvider;

    private Provider<TuningOptionsPlugin> tuningOptionsPluginProvider;

    private Provider<Plugin> tuningOptionsPluginAsPluginProvider;

    private MembersInjector<ConnectivityPlugin> connectivityPluginMembersInjector;

    private Provider<ConnectivityPlugin> connectivityPluginProvider;

    private Provider<Plugin> connectivityPluginAsPluginProvider;

    /**
     * Every plugin with a Plugin binding factory, keyed by its class; HardwareKeysPlugin and
     * ExternalAppsPlugin lost theirs and are added directly.
     */
    private Provider<Map<Class<?>, Plugin>> mapOfClassAndPluginProvider;

    /**
     * Receives the plugin map and the preview plugin. It is assigned last, once both exist.
     */
    private MembersInjector<MainActivity> mainActivityMembersInjector;

    /**
     * Like the outer constructor, this only wires providers. Nothing is built until an inject
     * method runs.
     */
    private CameraComponentImpl(MainActivity.ActivityModule activityModule) {
      this.activityModule = Preconditions.checkNotNull(activityModule);
      initialize();
    }

    /**
     * Same order rule as the outer initialize(). Only previewOverlayControlsPluginProvider needs a
     * placeholder here.
     */
    private void initialize() {
      // Placeholder. The switch-input-type plugin captures it, and the overlay plugin, filled
      // right after, takes switchInputTypePluginProvider back.
      this.previewOverlayControlsPluginProvider = new DelegateFactory<>();
      // Every plugin injector captures the outer dispatcherProvider. These can run in any order
      // because that field is already set.
      this.codeScannerPluginMembersInjector = SimplePlugin_MembersInjector.create(dispatcherProvider);
      this.commonControlsPluginMembersInjector = SimplePlugin_MembersInjector.create(dispatcherProvider);
      this.googleLensPluginMembersInjector = SimplePlugin_MembersInjector.create(dispatcherProvider);
      this.panoramaControlsPluginMembersInjector = SimplePlugin_MembersInjector.create(dispatcherProvider);
      this.photoControlsPluginMembersInjector = SimplePlugin_MembersInjector.create(dispatcherProvider);
      this.portraitControlsPluginMembersInjector = SimplePlugin_MembersInjector.create(dispatcherProvider);
      this.switchCameraPluginMembersInjector = SimplePlugin_MembersInjector.create(dispatcherProvider);
      this.switchInputTypePluginMembersInjector = SimplePlugin_MembersInjector.create(dispatcherProvider);
      this.videoControlsPluginMembersInjector = SimplePlugin_MembersInjector.create(dispatcherProvider);
      this.zoomControlsPluginMembersInjector = SimplePlugin_MembersInjector.create(dispatcherProvider);
      this.rootViewControllerPluginMembersInjector = SimplePlugin_MembersInjector.create(dispatcherProvider);
      this.externalAppsPluginMembersInjector = SimplePlugin_MembersInjector.create(dispatcherProvider);
      this.afAeLockPluginMembersInjector = SimplePlugin_MembersInjector.create(dispatcherProvider);
      this.threeAPluginMembersInjector = SimplePlugin_MembersInjector.create(dispatcherProvider);
      this.faceDetectionPluginMembersInjector = SimplePlugin_MembersInjector.create(dispatcherProvider);
      this.hardwareKeysPluginMembersInjector = SimplePlugin_MembersInjector.create(dispatcherProvider);
      this.manualControlsPluginMembersInjector = SimplePlugin_MembersInjector.create(dispatcherProvider);
      this.errorHandlingPluginMembersInjector = SimplePlugin_MembersInjector.create(dispatcherProvider);
      this.launchPluginMembersInjector = SimplePlugin_MembersInjector.create(dispatcherProvider);
      this.screenBrightnessPluginMembersInjector = SimplePlugin_MembersInjector.create(dispatcherProvider);
      this.navBarPluginMembersInjector = SimplePlugin_MembersInjector.create(dispatcherProvider);
      this.previewOverlayControlsPluginMembersInjector = SimplePlugin_MembersInjector.create(dispatcherProvider);
      this.previewPluginMembersInjector = SimplePlugin_MembersInjector.create(dispatcherProvider);
      this.eyeEnlargementQuickSettingMembersInjector = SimplePlugin_MembersInjector.create(dispatcherProvider);
      this.faceSlenderQuickSettingMembersInjector = SimplePlugin_MembersInjector.create(dispatcherProvider);
      this.fastMotionValueQuickSettingMembersInjector = SimplePlugin_MembersInjector.create(dispatcherProvider);
      this.flashQuickSettingMembersInjector = SimplePlugin_MembersInjector.create(dispatcherProvider);
      this.hdrQuickSettingMembersInjector = SimplePlugin_MembersInjector.create(dispatcherProvider);
      this.microphoneQuickSettingMembersInjector = SimplePlugin_MembersInjector.create(dispatcherProvider);
      this.microvideoQuickSettingMembersInjector = SimplePlugin_MembersInjector.create(dispatcherProvider);
      this.quickSettingsPluginMembersInjector = SimplePlugin_MembersInjector.create(dispatcherProvider);
      this.settingsButtonQuickSettingMembersInjector = SimplePlugin_MembersInjector.create(dispatcherProvider);
      this.skinWhiteningQuickSettingMembersInjector = SimplePlugin_MembersInjector.create(dispatcherProvider);
      this.timeLapseValueQuickSettingMembersInjector = SimplePlugin_MembersInjector.create(dispatcherProvider);
      this.timerQuickSettingMembersInjector = SimplePlugin_MembersInjector.create(dispatcherProvider);
      this.torchQuickSettingMembersInjector = SimplePlugin_MembersInjector.create(dispatcherProvider);
      this.videoFpsQuickSettingMembersInjector = SimplePlugin_MembersInjector.create(dispatcherProvider);
      // Scoped per component. It is assigned early because the settings fragment injector captures
      // it.
      this.screenBrightnessPluginProvider = DoubleCheck.provider(ScreenBrightnessPluginFactory.create(screenBrightnessPluginMembersInjector, settingsStoreProvider, photoStoreProvider, timerStoreProvider, videoStoreProvider, panoramaStoreProvider));
      // Built from the rotation store only. Nearly every plugin below receives this provider, so
      // it must stay near the top.
      this.rootViewControllerPluginProvider = DoubleCheck.provider(RootViewControllerPluginFactory.create(rootViewControllerPluginMembersInjector, rotationStoreProvider));
      // Takes eight providers, including this component's screen brightness and root view
      // controller plugins and the app-scoped logger and SD storage bindings.
      this.cameraSettingsFragmentMembersInjector = CameraSettingsFragment_MembersInjector.create(settingsStoreProvider, cameraStoreProvider, loggerStoreProvider, sdStorageControllerProvider, storageStoreProvider, screenBrightnessPluginProvider, rootViewControllerPluginProvider, dispatcherProvider);
      this.soundPlayerPluginMembersInjector = SimplePlugin_MembersInjector.create(dispatcherProvider);
      this.thumbnailPluginMembersInjector = SimplePlugin_MembersInjector.create(dispatcherProvider);
      this.timerPluginMembersInjector = SimplePlugin_MembersInjector.create(dispatcherProvider);
      this.tooltipsPluginMembersInjector = SimplePlugin_MembersInjector.create(dispatcherProvider);
      // Tuning fragment injectors. Their factory names do not follow the fragment names, so match
      // each one by the field it is assigned to.
      this.faceBeautyTuningFragmentMembersInjector = FaceBeautyTuningFragmentInjector.create(photoStoreProvider);
      this.luckyShotTuningFragmentMembersInjector = PhotoSettingsCameraMembersInjector.create(photoStoreProvider, settingsStoreProvider, cameraStoreProvider);
      this.tuningFragmentMembersInjector = PhotoCameraSettingsMembersInjector.create(photoStoreProvider, cameraStoreProvider, settingsStoreProvider);
      this.tuningOptionsPluginMembersInjector = SimplePlugin_MembersInjector.create(dispatcherProvider);
      this.wdrTuningFragmentMembersInjector = PhotoCameraSessionSettingsMembersInjector.create(photoStoreProvider, cameraStoreProvider, sessionStoreProvider, settingsStoreProvider);
      // Code scanner plugin built from the photo store, rotation store and root view controller
      // plugin. The view on the next line adds it to the plugin map.
      this.codeScannerPluginProvider = DoubleCheck.provider(CodeScannerPluginFactory.create(codeScannerPluginMembersInjector, photoStoreProvider, rotationStoreProvider, rootViewControllerPluginProvider));
      this.codeScannerPluginAsPluginProvider = CodeScannerPluginModuleFactory.create(codeScannerPluginProvider);
      this.commonControlsPluginProvider = DoubleCheck.provider(CommonControlsPluginFactory.create(commonControlsPluginMembersInjector, cameraStoreProvider, previewStoreProvider, settingsStoreProvider, rootViewControllerPluginProvider));
      this.commonControlsPluginAsPluginProvider = CommonControlsBindingFactory.create(commonControlsPluginProvider);
      // The Activity comes from the module object and is scoped. Preview, launch, nav bar,
      // thumbnail, connectivity, time-lapse and tooltip bindings capture it.
      this.activityProvider = DoubleCheck.provider(ActivityFactory.create(activityModule));
      // The preview plugin takes the Activity, scene detection store, renderer and dual-camera
      // store. The overlay plugin and several controls receive it.
      this.previewPluginProvider = DoubleCheck.provider(PreviewPluginFactory.create(previewPluginMembersInjector, activityProvider, cameraStoreProvider, sessionStoreProvider, settingsStoreProvider, previewStoreProvider, sceneDetectionStoreProvider, dualCameraStoreProvider, previewRendererProvider, rootViewControllerPluginProvider));
      // Takes the overlay placeholder. The step after this line fills it with a plugin built from
      // this one and the preview plugin.
      this.switchInputTypePluginProvider = DoubleCheck.provider(SwitchInputTypePluginFactory.create(switchInputTypePluginMembersInjector, sessionStoreProvider, photoStoreProvider, videoStoreProvider, panoramaStoreProvider, timerStoreProvider, rotationStoreProvider, settingsStoreProvider, threeAStoreProvider, storageStoreProvider, rootViewControllerPluginProvider, previewOverlayControlsPluginProvider));
      ((DelegateFactory<PreviewOverlayControlsPlugin>) previewOverlayControlsPluginProvider).setDelegatedProvider(DoubleCheck.provider(PreviewOverlayControlsPluginFactory.create(previewOverlayControlsPluginMembersInjector, sessionStoreProvider, photoStoreProvider, videoStoreProvider, storageStoreProvider, panoramaStoreProvider, settingsStoreProvider, cameraStoreProvider, timerStoreProvider, previewStoreProvider, rotationStoreProvider, batteryStoreProvider, previewPluginProvider, switchInputTypePluginProvider, rootViewControllerPluginProvider)));
      this.googleLensPluginProvider = DoubleCheck.provider(GoogleLensPluginFactory.create(googleLensPluginMembersInjector, sessionStoreProvider, photoStoreProvider, videoStoreProvider, panoramaStoreProvider, timerStoreProvider, rotationStoreProvider, settingsStoreProvider, storageStoreProvider, rootViewControllerPluginProvider, previewOverlayControlsPluginProvider));
      this.googleLensPluginAsPluginProvider = GoogleLensBindingFactory.create(googleLensPluginProvider);
      // Panorama controls take cameraControllerProvider, the outer camera controller view, besides
      // the camera store.
      this.panoramaControlsPluginProvider = DoubleCheck.provider(PanoramaControlsPluginFactory.create(panoramaControlsPluginMembersInjector, rootViewControllerPluginProvider, previewOverlayControlsPluginProvider, commonControlsPluginProvider, sessionStoreProvider, panoramaStoreProvider, cameraStoreProvider, cameraControllerProvider, rotationStoreProvider, settingsStoreProvider));
      this.panoramaControlsPluginAsPluginProvider = PanoramaBindingFactory.create(panoramaControlsPluginProvider);
      // Takes fifteen providers. The preview, overlay, root view controller and common-controls
      // plugins among them are all assigned above.
      this.photoControlsPluginProvider = DoubleCheck.provider(PhotoControlsPluginFactory.create(photoControlsPluginMembersInjector, sessionStoreProvider, cameraStoreProvider, photoStoreProvider, rotationStoreProvider, settingsStoreProvider, timerStoreProvider, threeAStoreProvider, batteryStoreProvider, handlerProviderProvider, previewStoreProvider, previewPluginProvider, previewOverlayControlsPluginProvider, rootViewControllerPluginProvider, commonControlsPluginProvider));
      this.photoControlsPluginAsPluginProvider = PhotoControlsProviderFactory.create(photoControlsPluginProvider);
      this.portraitControlsPluginProvider = DoubleCheck.provider(PortraitControlsPluginFactory.create(portraitControlsPluginMembersInjector, photoStoreProvider, cameraStoreProvider, sessionStoreProvider, settingsStoreProvider, previewStoreProvider, bokehDualCameraStoreProvider, bokehSingleCameraStoreProvider, rootViewControllerPluginProvider, previewOverlayControlsPluginProvider, commonControlsPluginProvider));
      this.portraitControlsPluginAsPluginProvider = PortraitControlsProviderFactory.create(portraitControlsPluginProvider);
      this.switchCameraPluginProvider = DoubleCheck.provider(SwitchCameraPluginFactory.create(switchCameraPluginMembersInjector, sessionStoreProvider, photoStoreProvider, videoStoreProvider, panoramaStoreProvider, timerStoreProvider, rotationStoreProvider, settingsStoreProvider, threeAStoreProvider, rootViewControllerPluginProvider, previewOverlayControlsPluginProvider));
      this.switchCameraPluginAsPluginProvider = SwitchCameraProviderFactory.create(switchCameraPluginProvider);
      this.switchInputTypePluginAsPluginProvider = SwitchInputTypeProviderFactory.create(switchInputTypePluginProvider);
      // Video controls also take the media merger store and the battery store.
      this.videoControlsPluginProvider = DoubleCheck.provider(VideoControlsPluginFactory.create(videoControlsPluginMembersInjector, sessionStoreProvider, videoStoreProvider, mediaMergerStoreProvider, batteryStoreProvider, cameraStoreProvider, settingsStoreProvider, rotationStoreProvider, previewOverlayControlsPluginProvider, rootViewControllerPluginProvider, commonControlsPluginProvider));
      this.videoControlsPluginAsPluginProvider = VideoControlsBindingFactory.create(videoControlsPluginProvider);
      // Assigned before zoom controls, which capture manualControlsPluginProvider.
      this.manualControlsPluginProvider = DoubleCheck.provider(ManualControlsPluginFactory.create(manualControlsPluginMembersInjector, sessionStoreProvider, cameraStoreProvider, photoStoreProvider, timerStoreProvider, settingsStoreProvider, rootViewControllerPluginProvider, previewOverlayControlsPluginProvider, setOfManualControlDescriptorProvider, rotationStoreProvider));
      this.zoomControlsPluginProvider = DoubleCheck.provider(ZoomControlsPluginFactory.create(zoomControlsPluginMembersInjector, photoStoreProvider, sessionStoreProvider, settingsStoreProvider, cameraStoreProvider, rotationStoreProvider, zoomStoreProvider, timerStoreProvider, rootViewControllerPluginProvider, previewOverlayControlsPluginProvider, manualControlsPluginProvider));
      this.zoomControlsPluginAsPluginProvider = ZoomControlsBindingFactory.create(zoomControlsPluginProvider);
      this.rootViewControllerPluginAsPluginProvider = RootViewControllerProviderFactory.create(rootViewControllerPluginProvider);
      // Has no Plugin view. The plugin map takes this provider through a raw cast.
      this.externalAppsPluginProvider = DoubleCheck.provider(ExternalAppsPluginFactory.create(externalAppsPluginMembersInjector, storageStoreProvider));
      this.afAeLockPluginProvider = DoubleCheck.provider(AfAeLockPluginFactory.create(afAeLockPluginMembersInjector, threeAStoreProvider, settingsStoreProvider, photoStoreProvider, rootViewControllerPluginProvider, previewPluginProvider));
      this.afAeLockPluginAsPluginProvider = AfAeLockPluginBridgeFactory.create(afAeLockPluginProvider);
      this.threeAPluginProvider = DoubleCheck.provider(ThreeAPluginFactory.create(threeAPluginMembersInjector, previewOverlayControlsPluginProvider, rootViewControllerPluginProvider, previewPluginProvider, cameraStoreProvider, threeAStoreProvider, sessionStoreProvider, previewStoreProvider, settingsStoreProvider, panoramaStoreProvider, photoStoreProvider, videoStoreProvider, rotationStoreProvider, timerStoreProvider));
      this.threeAPluginAsPluginProvider = ThreeAPluginServiceFactory.create(threeAPluginProvider);
      this.faceDetectionPluginProvider = DoubleCheck.provider(FaceDetectionPluginFactory.create(faceDetectionPluginMembersInjector, rootViewControllerPluginProvider, cameraStoreProvider, photoStoreProvider, threeAStoreProvider, faceDetectionStoreProvider, settingsStoreProvider));
      this.faceDetectionPluginAsPluginProvider = FaceDetectionPluginProvidesFactory.create(faceDetectionPluginProvider);
      this.panoramaHardwareKeysHandlerProvider = DoubleCheck.provider(PanoramaHardwareKeysHandlerFactory.create(dispatcherProvider, sessionStoreProvider, panoramaStoreProvider, settingsStoreProvider, rootViewControllerPluginProvider));
      this.photoHardwareKeysHandlerProvider = DoubleCheck.provider(PhotoHardwareKeysHandlerFactory.create(dispatcherProvider, sessionStoreProvider, photoStoreProvider, settingsStoreProvider, timerStoreProvider, rootViewControllerPluginProvider));
      // One scoped handler serves PHOTO_MANUAL, PORTRAIT and PHOTO_BEAUTY. It also receives both
      // bokeh stores.
      this.photoVolumeKeyHandlerProvider = DoubleCheck.provider(PhotoVolumeKeyHandlerFactory.create(dispatcherProvider, sessionStoreProvider, photoStoreProvider, settingsStoreProvider, bokehDualCameraStoreProvider, bokehSingleCameraStoreProvider, rootViewControllerPluginProvider));
      this.videoSnapshotVolumeKeyHandlerProvider = DoubleCheck.provider(VideoSnapshotVolumeKeyHandlerFactory.create(dispatcherProvider, sessionStoreProvider, videoStoreProvider, settingsStoreProvider, rootViewControllerPluginProvider));
      this.videoZoomVolumeKeyHandlerProvider = DoubleCheck.provider(VideoZoomVolumeKeyHandlerFactory.create(dispatcherProvider, sessionStoreProvider, videoStoreProvider, settingsStoreProvider, rootViewControllerPluginProvider));
      this.videoHardwareKeysHandlerProvider = DoubleCheck.provider(VideoHardwareKeysHandlerFactory.create(dispatcherProvider, sessionStoreProvider, videoStoreProvider, settingsStoreProvider, rootViewControllerPluginProvider));
      // Nine modes, matching builder(9). The SLOWMOTION value comes from the outer component and
      // is therefore shared by all CameraComponentImpl instances. The map is unscoped, so each
      // get() rebuilds it.
      this.mapOfCameraModeAndHardwareKeysHandlerProvider = MapFactory.create(MapProviderFactory.<CameraMode, HardwareKeysHandler>builder(9)
              .put(CameraMode.PANORAMA, (Provider) panoramaHardwareKeysHandlerProvider)
              .put(CameraMode.PHOTO_AUTO, (Provider) photoHardwareKeysHandlerProvider)
              .put(CameraMode.PHOTO_MANUAL, (Provider) photoVolumeKeyHandlerProvider)
              .put(CameraMode.PORTRAIT, (Provider) photoVolumeKeyHandlerProvider)
              .put(CameraMode.PHOTO_BEAUTY, (Provider) photoVolumeKeyHandlerProvider)
              .put(CameraMode.VIDEO, (Provider) videoSnapshotVolumeKeyHandlerProvider)
              .put(CameraMode.TIMELAPSE, (Provider) videoZoomVolumeKeyHandlerProvider)
              .put(CameraMode.SLOWMOTION, (Provider) videoVolumeKeyHandlerProvider)
              .put(CameraMode.FASTMOTION, (Provider) videoHardwareKeysHandlerProvider)
              .build());
      this.hardwareKeysPluginProvider = DoubleCheck.provider(HardwareKeysPluginFactory.create(hardwareKeysPluginMembersInjector, settingsStoreProvider, mapOfCameraModeAndHardwareKeysHandlerProvider));
      this.manualControlsPluginAsPluginProvider = ManualControlsCommonPluginFactory.create(manualControlsPluginProvider);
      // Error handling takes the app-scoped crash-reporting store alongside the camera, session,
      // video and storage stores.
      this.errorHandlingPluginProvider = DoubleCheck.provider(ErrorHandlingPluginFactory.create(errorHandlingPluginMembersInjector, cameraStoreProvider, sessionStoreProvider, videoStoreProvider, storageStoreProvider, crashReportingStoreProvider, rootViewControllerPluginProvider));
      this.errorHandlingPluginAsPluginProvider = ErrorHandlingPluginBindingFactory.create(errorHandlingPluginProvider);
      this.launchPluginProvider = DoubleCheck.provider(LaunchPluginFactory.create(launchPluginMembersInjector, activityProvider, settingsStoreProvider, cameraStoreProvider, storageStoreProvider, rootViewControllerPluginProvider));
      this.launchPluginAsPluginProvider = LaunchPluginBindingFactory.create(launchPluginProvider);
      this.screenBrightnessPluginAsPluginProvider = ScreenBrightnessPluginBindingFactory.create(screenBrightnessPluginProvider);
      this.navBarPluginProvider = DoubleCheck.provider(NavBarPluginFactory.create(navBarPluginMembersInjector, activityProvider, settingsStoreProvider, cameraStoreProvider, rootViewControllerPluginProvider));
      this.navBarPluginAsPluginProvider = NavBarViewProvider.create(navBarPluginProvider);
      this.previewOverlayControlsPluginAsPluginProvider = PreviewOverlayControlsProvidesFactory.create(previewOverlayControlsPluginProvider);
      this.previewPluginAsPluginProvider = PreviewPluginProvidesFactory.create(previewPluginProvider);
      // Host for the quick-setting plugins. Each quick setting below receives this provider.
      this.quickSettingsPluginProvider = DoubleCheck.provider(QuickSettingsPluginFactory.create(quickSettingsPluginMembersInjector, photoStoreProvider, cameraStoreProvider, panoramaStoreProvider, videoStoreProvider, rotationStoreProvider, timerStoreProvider, sessionStoreProvider, rootViewControllerPluginProvider, previewOverlayControlsPluginProvider));
      this.eyeEnlargementQuickSettingProvider = DoubleCheck.provider(EyeEnlargementQuickSettingFactory.create(eyeEnlargementQuickSettingMembersInjector, quickSettingsPluginProvider, cameraStoreProvider, settingsStoreProvider));
      this.eyeEnlargementQuickSettingAsPluginProvider = EyeEnlargementQuickSettingProvider.create(eyeEnlargementQuickSettingProvider);
      this.faceSlenderQuickSettingProvider = DoubleCheck.provider(FaceSlenderQuickSettingFactory.create(faceSlenderQuickSettingMembersInjector, quickSettingsPluginProvider, cameraStoreProvider, settingsStoreProvider));
      this.faceSlenderQuickSettingAsPluginProvider = FaceSlenderQuickSettingProvider.create(faceSlenderQuickSettingProvider);
      this.fastMotionValueQuickSettingProvider = DoubleCheck.provider(FastMotionValueQuickSettingFactory.create(fastMotionValueQuickSettingMembersInjector, cameraStoreProvider, settingsStoreProvider, quickSettingsPluginProvider));
      this.fastMotionValueQuickSettingAsPluginProvider = FastMotionValueQuickSettingProvider.create(fastMotionValueQuickSettingProvider);
      // The flash quick setting takes the outer lens map and flash lens, plus the battery store.
      // The flash lens in the map and the one passed directly are the same scoped object.
      this.flashQuickSettingProvider = DoubleCheck.provider(FlashQuickSettingFactory.create(flashQuickSettingMembersInjector, quickSettingsPluginProvider, cameraStoreProvider, settingsStoreProvider, batteryStoreProvider, mapOfClassAndSupportLensProvider, rootViewControllerPluginProvider, flashLensProvider));
      this.flashQuickSettingAsPluginProvider = FlashQuickSettingProvider.create(flashQuickSettingProvider);
      this.hdrQuickSettingProvider = DoubleCheck.provider(HdrQuickSettingFactory.create(hdrQuickSettingMembersInjector, quickSettingsPluginProvider, cameraStoreProvider, settingsStoreProvider, hdrLensProvider));
      this.hdrQuickSettingAsPluginProvider = HdrQuickSettingProvider.create(hdrQuickSettingProvider);
      this.microphoneQuickSettingProvider = DoubleCheck.provider(MicrophoneQuickSettingFactory.create(microphoneQuickSettingMembersInjector, quickSettingsPluginProvider, cameraStoreProvider, settingsStoreProvider));
      this.microphoneQuickSettingAsPluginProvider = MicrophoneQuickSettingProvider.create(microphoneQuickSettingProvider);
      this.microvideoQuickSettingProvider = DoubleCheck.provider(MicrovideoQuickSettingFactory.create(microvideoQuickSettingMembersInjector, quickSettingsPluginProvider, rootViewControllerPluginProvider, cameraStoreProvider, settingsStoreProvider, batteryStoreProvider));
      this.microvideoQuickSettingAsPluginProvider = MicrovideoQuickSettingProvider.create(microvideoQuickSettingProvider);
      this.quickSettingsPluginAsPluginProvider = QuickSettingsPluginQuickSettingFactory.create(quickSettingsPluginProvider);
      this.settingsButtonQuickSettingProvider = DoubleCheck.provider(SettingsButtonQuickSettingFactory.create(settingsButtonQuickSettingMembersInjector, quickSettingsPluginProvider, sessionStoreProvider, cameraStoreProvider, settingsStoreProvider));
      this.settingsButtonQuickSettingAsPluginProvider = SettingsButtonQuickSettingProviderFactory.create(settingsButtonQuickSettingProvider);
      this.skinWhiteningQuickSettingProvider = DoubleCheck.provider(SkinWhiteningQuickSettingFactory.create(skinWhiteningQuickSettingMembersInjector, quickSettingsPluginProvider, cameraStoreProvider, settingsStoreProvider));
      this.skinWhiteningQuickSettingAsPluginProvider = SkinWhiteningQuickSettingProviderFactory.create(skinWhiteningQuickSettingProvider);
      // The time-lapse value quick setting also receives the Activity.
      this.timeLapseValueQuickSettingProvider = DoubleCheck.provider(TimeLapseValueQuickSettingFactory.create(timeLapseValueQuickSettingMembersInjector, activityProvider, quickSettingsPluginProvider, settingsStoreProvider, cameraStoreProvider));
      this.timeLapseValueQuickSettingAsPluginProvider = TimeLapseValueQuickSettingProviderFactory.create(timeLapseValueQuickSettingProvider);
      this.timerQuickSettingProvider = DoubleCheck.provider(TimerQuickSettingFactory.create(timerQuickSettingMembersInjector, quickSettingsPluginProvider, cameraStoreProvider, settingsStoreProvider));
      this.timerQuickSettingAsPluginProvider = TimerQuickSettingProviderFactory.create(timerQuickSettingProvider);
      // The torch quick setting takes the lens map and the battery store.
      this.torchQuickSettingProvider = DoubleCheck.provider(TorchQuickSettingFactory.create(torchQuickSettingMembersInjector, quickSettingsPluginProvider, cameraStoreProvider, settingsStoreProvider, batteryStoreProvider, mapOfClassAndSupportLensProvider, rootViewControllerPluginProvider));
      this.torchQuickSettingAsPluginProvider = TorchQuickSettingProvider.create(torchQuickSettingProvider);
      this.videoFpsQuickSettingProvider = DoubleCheck.provider(VideoFpsQuickSettingFactory.create(videoFpsQuickSettingMembersInjector, quickSettingsPluginProvider, cameraStoreProvider, settingsStoreProvider, videoFpsLensProvider));
      this.videoFpsQuickSettingAsPluginProvider = VideoFpsQuickSettingProvider.create(videoFpsQuickSettingProvider);
      this.soundPlayerPluginProvider = DoubleCheck.provider(SoundPlayerPlugin_Factory.create(soundPlayerPluginMembersInjector, photoStoreProvider, videoStoreProvider, panoramaStoreProvider));
      this.soundPlayerPluginAsPluginProvider = PluginModule_ProvidePluginFactory.create(soundPlayerPluginProvider);
      // The thumbnail plugin takes fifteen providers, including the app-scoped thumbnail service
      // and the overlay placeholder.
      this.thumbnailPluginProvider = DoubleCheck.provider(ThumbnailPluginFactory.create(thumbnailPluginMembersInjector, activityProvider, storageStoreProvider, photoStoreProvider, videoStoreProvider, panoramaStoreProvider, sessionStoreProvider, cameraStoreProvider, timerStoreProvider, settingsStoreProvider, mediaMergerStoreProvider, rotationStoreProvider, rootViewControllerPluginProvider, thumbnailServiceProvider, previewOverlayControlsPluginProvider));
      this.thumbnailPluginAsPluginProvider = ThumbnailPluginProviderFactory.create(thumbnailPluginProvider);
      this.timerPluginProvider = DoubleCheck.provider(TimerPluginFactory.create(timerPluginMembersInjector, timerStoreProvider, photoStoreProvider, sessionStoreProvider, rotationStoreProvider, rootViewControllerPluginProvider));
      this.timerPluginAsPluginProvider = TimerPluginProviderFactory.create(timerPluginProvider);
      // Tooltip providers. Their factory names do not line up with the tooltip types, so identify
      // each by its field. Each receives the Activity and its noOp injector.
      this.bokehDistanceTooltipProvider = DoubleCheck.provider(TooltipPresenterFactory.create(bokehDistanceTooltipMembersInjector, activityProvider, settingsStoreProvider, threeAStoreProvider, faceDetectionStoreProvider));
      this.bokehLowLightTooltipProvider = DoubleCheck.provider(BokehTooltipPresenterFactory.create(bokehLowLightTooltipMembersInjector, activityProvider, settingsStoreProvider, bokehDualCameraStoreProvider, bokehSingleCameraStoreProvider));
      this.bokehMoveCloserTooltipProvider = DoubleCheck.provider(FaceExposureTooltipFactory.create(bokehMoveCloserTooltipMembersInjector, activityProvider, settingsStoreProvider, threeAStoreProvider, faceDetectionStoreProvider));
      this.bokehNoSceneTooltipProvider = DoubleCheck.provider(FocusFaceTooltipFactory.create(bokehNoSceneTooltipMembersInjector, activityProvider, settingsStoreProvider, threeAStoreProvider, faceDetectionStoreProvider));
      this.burstTooltipProvider = DoubleCheck.provider(PhotoTooltipFactory.create(burstTooltipMembersInjector, activityProvider, photoStoreProvider));
      this.exposureCompensationTooltipProvider = DoubleCheck.provider(SessionCameraTooltipFactory.create(exposureCompensationTooltipMembersInjector, activityProvider, settingsStoreProvider, sessionStoreProvider, cameraStoreProvider));
      this.flashTooltipProvider = DoubleCheck.provider(ThreeATooltipFactory.create(flashTooltipMembersInjector, activityProvider, settingsStoreProvider, threeAStoreProvider));
      this.focusLockTooltipProvider = DoubleCheck.provider(FocusTooltipFactory.create(focusLockTooltipMembersInjector, activityProvider, threeAStoreProvider));
      this.hdrTooltipProvider = DoubleCheck.provider(PhotoSettingsTooltipFactory.create(hdrTooltipMembersInjector, activityProvider, settingsStoreProvider, photoStoreProvider));
      this.sceneTooltipProvider = DoubleCheck.provider(SceneDetectionTooltipFactory.create(sceneTooltipMembersInjector, activityProvider, sceneDetectionStoreProvider));
      // Ten tooltips keyed by class, matching builder(10).
      this.mapOfClassAndTooltipProvider = MapFactory.create(MapProviderFactory.<Class<?>, Tooltip>builder(10)
              .put(BokehDistanceTooltip.class, (Provider) bokehDistanceTooltipProvider)
              .put(BokehLowLightTooltip.class, (Provider) bokehLowLightTooltipProvider)
              .put(BokehMoveCloserTooltip.class, (Provider) bokehMoveCloserTooltipProvider)
              .put(BokehNoSceneTooltip.class, (Provider) bokehNoSceneTooltipProvider)
              .put(BurstTooltip.class, (Provider) burstTooltipProvider)
              .put(ExposureCompensationTooltip.class, (Provider) exposureCompensationTooltipProvider)
              .put(FlashTooltip.class, (Provider) flashTooltipProvider)
              .put(FocusLockTooltip.class, (Provider) focusLockTooltipProvider)
              .put(HdrTooltip.class, (Provider) hdrTooltipProvider)
              .put(SceneTooltip.class, (Provider) sceneTooltipProvider)
              .build());
      // Receives thirteen stores, the root view controller plugin and the tooltip map provider.
      this.tooltipsPluginProvider = DoubleCheck.provider(TooltipsPluginFactory.create(tooltipsPluginMembersInjector, sessionStoreProvider, photoStoreProvider, cameraStoreProvider, rotationStoreProvider, settingsStoreProvider, threeAStoreProvider, previewStoreProvider, sceneDetectionStoreProvider, bokehDualCameraStoreProvider, bokehSingleCameraStoreProvider, videoStoreProvider, panoramaStoreProvider, faceDetectionStoreProvider, rootViewControllerPluginProvider, mapOfClassAndTooltipProvider));
      this.tooltipsPluginAsPluginProvider = TooltipsPluginProvider.create(tooltipsPluginProvider);
      this.tuningOptionsPluginProvider = DoubleCheck.provider(TuningOptionsPluginFactory.create(tuningOptionsPluginMembersInjector, photoStoreProvider, sessionStoreProvider, settingsStoreProvider, rootViewControllerPluginProvider));
      this.tuningOptionsPluginAsPluginProvider = PluginBridgeFactory.create(tuningOptionsPluginProvider);
      // The connectivity plugin injector is created here rather than with the other injectors, and
      // it still uses the shared dispatcher.
      this.connectivityPluginMembersInjector = SimplePlugin_MembersInjector.create(dispatcherProvider);
      this.connectivityPluginProvider = DoubleCheck.provider(ConnectivityPluginFactory.create(connectivityPluginMembersInjector, activityProvider));
      this.connectivityPluginAsPluginProvider = PluginFactory.create(connectivityPluginProvider);
      // 43 plugins keyed by class, matching builder(43). ExternalApps and HardwareKeys go in
      // through raw casts of their own providers. The map is unscoped: each get() calls get() on
      // every entry, so resolving it obtains every plugin of this component.
      this.mapOfClassAndPluginProvider = MapFactory.create(MapProviderFactory.<Class<?>, Plugin>builder(43)
              .put(CodeScannerPlugin.class, codeScannerPluginAsPluginProvider)
              .put(CommonControlsPlugin.class, commonControlsPluginAsPluginProvider)
              .put(GoogleLensPlugin.class, googleLensPluginAsPluginProvider)
              .put(PanoramaControlsPlugin.class, panoramaControlsPluginAsPluginProvider)
              .put(PhotoControlsPlugin.class, photoControlsPluginAsPluginProvider)
              .put(PortraitControlsPlugin.class, portraitControlsPluginAsPluginProvider)
              .put(SwitchCameraPlugin.class, switchCameraPluginAsPluginProvider)
              .put(SwitchInputTypePlugin.class, switchInputTypePluginAsPluginProvider)
              .put(VideoControlsPlugin.class, videoControlsPluginAsPluginProvider)
              .put(ZoomControlsPlugin.class, zoomControlsPluginAsPluginProvider)
              .put(RootViewControllerPlugin.class, rootViewControllerPluginAsPluginProvider)
              .put(ExternalAppsPlugin.class, (Provider) externalAppsPluginProvider)
              .put(AfAeLockPlugin.class, afAeLockPluginAsPluginProvider)
              .put(ThreeAPlugin.class, threeAPluginAsPluginProvider)
              .put(FaceDetectionPlugin.class, faceDetectionPluginAsPluginProvider)
              .put(HardwareKeysPlugin.class, (Provider) hardwareKeysPluginProvider)
              .put(ManualControlsPlugin.class, manualControlsPluginAsPluginProvider)
              .put(ErrorHandlingPlugin.class, errorHandlingPluginAsPluginProvider)
              .put(LaunchPlugin.class, launchPluginAsPluginProvider)
              .put(ScreenBrightnessPlugin.class, screenBrightnessPluginAsPluginProvider)
              .put(NavBarPlugin.class, navBarPluginAsPluginProvider)
              .put(PreviewOverlayControlsPlugin.class, previewOverlayControlsPluginAsPluginProvider)
              .put(PreviewPlugin.class, previewPluginAsPluginProvider)
              .put(EyeEnlargementQuickSetting.class, eyeEnlargementQuickSettingAsPluginProvider)
              .put(FaceSlenderQuickSetting.class, faceSlenderQuickSettingAsPluginProvider)
              .put(FastMotionValueQuickSetting.class, fastMotionValueQuickSettingAsPluginProvider)
              .put(FlashQuickSetting.class, flashQuickSettingAsPluginProvider)
              .put(HdrQuickSetting.class, hdrQuickSettingAsPluginProvider)
              .put(MicrophoneQuickSetting.class, microphoneQuickSettingAsPluginProvider)
              .put(MicrovideoQuickSetting.class, microvideoQuickSettingAsPluginProvider)
              .put(QuickSettingsPlugin.class, quickSettingsPluginAsPluginProvider)
              .put(SettingsButtonQuickSetting.class, settingsButtonQuickSettingAsPluginProvider)
              .put(SkinWhiteningQuickSetting.class, skinWhiteningQuickSettingAsPluginProvider)
              .put(TimeLapseValueQuickSetting.class, timeLapseValueQuickSettingAsPluginProvider)
              .put(TimerQuickSetting.class, timerQuickSettingAsPluginProvider)
              .put(TorchQuickSetting.class, torchQuickSettingAsPluginProvider)
              .put(VideoFpsQuickSetting.class, videoFpsQuickSettingAsPluginProvider)
              .put(SoundPlayerPlugin.class, soundPlayerPluginAsPluginProvider)
              .put(ThumbnailPlugin.class, thumbnailPluginAsPluginProvider)
              .put(TimerPlugin.class, timerPluginAsPluginProvider)
              .put(TooltipsPlugin.class, tooltipsPluginAsPluginProvider)
              .put(TuningOptionsPlugin.class, tuningOptionsPluginAsPluginProvider)
              .put(ConnectivityPlugin.class, connectivityPluginAsPluginProvider)
              .build());
      // Assigned last because it captures both the plugin map and the preview plugin provider.
      this.mainActivityMembersInjector = MainActivityMembersInjector.create(mapOfClassAndPluginProvider, previewPluginProvider);
    }

    @Override
    public void injectMainActivity(MainActivity mainActivity) {
      // Fills the activity's injected members from this component's plugin map and preview plugin
      // providers.
      mainActivityMembersInjector.injectMembers(mainActivity);
    }

    @Override
    public void injectSettingsFragment(CameraSettingsFragment cameraSettingsFragment) {
      // Uses this component's screen brightness and root view controller plugins, so the fragment
      // shares them with its activity.
      cameraSettingsFragmentMembersInjector.injectMembers(cameraSettingsFragment);
    }

    @Override
    public void injectTuningListener(FaceBeautyTuningFragment faceBeautyTuningFragment) {
      // The face beauty tuning fragment receives only the photo store.
      faceBeautyTuningFragmentMembersInjector.injectMembers(faceBeautyTuningFragment);
    }

    @Override
    public void injectTuningOverlay(HdrWdrTuningFragment hdrWdrTuningFragment) {
      // Nothing to inject: the fragment has no injected fields and FluxFragment sets its dispatcher.
    }

    @Override
    public void injectTuningDialog(LuckyShotTuningFragment luckyShotTuningFragment) {
      // The lucky shot fragment receives the photo, settings and camera stores.
      luckyShotTuningFragmentMembersInjector.injectMembers(luckyShotTuningFragment);
    }

    @Override
    public void injectTuningControls(PhotosolidTuningFragment photosolidTuningFragment) {
      // Nothing to inject: the fragment has no injected fields and FluxFragment sets its dispatcher.
    }

    @Override
    public void injectTuningOptions(TuningFragment tuningFragment) {
      // The tuning fragment receives the photo, camera and settings stores.
      tuningFragmentMembersInjector.injectMembers(tuningFragment);
    }

    @Override
    public void injectTuningPreview(WdrTuningFragment wdrTuningFragment) {
      // The WDR tuning fragment receives the photo, camera, session and settings stores.
      wdrTuningFragmentMembersInjector.injectMembers(wdrTuningFragment);
    }

  }
}

/*
 * Hosts the camera preview by binding the preview views, attaching the renderer to the GL texture
 * view, and turning surface lifecycle events and store changes into dispatched preview actions.
 * When the surface becomes available, or the activity resumes with it still available, it
 * dispatches a surface-ready action once. After the camera opens, it derives a target size from
 * the camera mode and settings, resizes and positions the preview container to that aspect ratio,
 * and dispatches the chosen buffer size. While the surface exists it swaps texture binders by
 * camera mode and feeds YUV frames to the surface-texture binder. It also counts rendered frames
 * to report a frame interval after each ready session starts showing frames, and drives the grid
 * and overlay from settings.
 */
package com.bq.camera3.camera.preview;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.processors.PublishProcessor;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.util.Size;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import io.reactivex.Flowable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bq.camera3.camera.hardware.CameraCapabilities;
import com.bq.camera3.camera.hardware.CameraState;
import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.CameraUtils;
import com.bq.camera3.camera.hardware.dualcamera.DualCameraState;
import com.bq.camera3.camera.hardware.dualcamera.DualCameraStore;
import com.bq.camera3.camera.hardware.session.SessionState;
import com.bq.camera3.camera.hardware.session.SessionStore;
import com.bq.camera3.camera.hardware.session.output.CameraMode;
import com.bq.camera3.camera.hardware.session.output.video.fastmotion.FastMotionVideoOutput;
import com.bq.camera3.camera.opengl.DefaultTextureBinder;
import com.bq.camera3.camera.opengl.FrameTimer;
import com.bq.camera3.camera.opengl.GLTextureView;
import com.bq.camera3.camera.opengl.PreviewRenderer;
import com.bq.camera3.camera.opengl.SurfaceTextureBinder;
import com.bq.camera3.camera.core.RootViewControllerPlugin;
import com.bq.camera3.camera.scenedetection.SceneDetectionStore;
import com.bq.camera3.camera.settings.Settings;
import com.bq.camera3.camera.settings.SettingsState;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.settings.capture.CaptureSettings;
import com.bq.camera3.camera.settings.settingsvalues.CommonSettingsValues;
import com.bq.camera3.camera.settings.settingsvalues.PhotoSettingsValues;
import com.bq.camera3.camera.views.CameraGridView;
import com.bq.camera3.common.Plugin;
import com.bq.camera3.common.SimplePlugin;
import com.bq.camera3.common.log.LoggerPlugin;
import com.bq.camera3.flux.FluxUtil;
import com.bq.camera3.util.DeviceUtils;
import com.bq.camera3.util.DisplayUtils;
import com.bq.camera3.util.ViewAnimations;
import com.bq.ralrator.memory.MemoryPoolDebugView;
import com.infinix.bqcamera.R;

import java.util.List;

/**
 * Preview plugin. Contains a {@link GLTextureView} to render the preview image and a
 * {@link CameraGridView} to show the configured grid.
 */
public class PreviewPlugin extends SimplePlugin {

  /**
   * Exposes the preview plugin as a common {@link Plugin}.
   */
  public abstract static class PluginProvider {
    /**
     * Returns the same instance typed as Plugin, so the preview plugin can be supplied wherever a
     * common Plugin is expected.
     */
    static Plugin asCommonPlugin(PreviewPlugin plugin) {
      return plugin;
    }
  }

  /**
   * These view fields stay null until ButterKnife.bind runs in onCreate, and they are reset to
   * null by the binding's unbind.
   */
  @BindView(R.id.preview_container) FrameLayout previewContainer;
  @BindView(R.id.preview_texture) GLTextureView glTextureView;
  @BindView(R.id.preview_grid_view) CameraGridView previewGridView;
  @BindView(R.id.fps_text) TextView fpsTextView;
  @BindView(R.id.memory_text) TextView memoryTextView;
  @BindView(R.id.memory_debug_view) MemoryPoolDebugView memoryDebugView;
  @BindView(R.id.asd_text) TextView asdTextView;

  private final FrameTimer fpsCounter = new FrameTimer();

  private final CameraStore cameraStore;
  private final SessionStore sessionStore;
  private final SceneDetectionStore sceneDetectionStore;
  private final PreviewRenderer previewRenderer;
  private final SettingsStore settingsStore;
  private final PreviewStore previewStore;
  private final DualCameraStore dualCameraStore;
  private final RootViewControllerPlugin rootViewControllerPlugin;

  private TextureView.SurfaceTextureListener surfaceTextureListener;

  /**
   * Holds the binder-swap and YUV-frame subscriptions, which live only while the surface exists;
   * clear() disposes them but keeps the container reusable for the next surface.
   */
  private final CompositeDisposable yuvDisposables = new CompositeDisposable();

  /**
   * Ensures PreviewSurfaceReadyAction is sent once per surface. It is reset in onPause so that the
   * next resume can send it again.
   */
  private boolean surfaceReadyWasDispatched = false;

  PreviewPlugin(Activity activity,
      CameraStore cameraStore,
      SessionStore sessionStore,
      SettingsStore settingsStore,
      PreviewStore previewStore,
      SceneDetectionStore sceneDetectionStore,
      DualCameraStore dualCameraStore,
      PreviewRenderer previewRenderer,
      RootViewControllerPlugin rootViewControllerPlugin) {
    this.cameraStore = cameraStore;
    this.sessionStore = sessionStore;
    this.sceneDetectionStore = sceneDetectionStore;
    this.previewRenderer = previewRenderer;
    this.settingsStore = settingsStore;
    this.previewStore = previewStore;
    this.dualCameraStore = dualCameraStore;
    this.rootViewControllerPlugin = rootViewControllerPlugin;
  }

  /**
   * Creates the surface texture listener used by {@link #glTextureView}.
   */
  @Override
  public void onCreate(Activity activity, Bundle savedInstanceState) {
    super.onCreate(activity, savedInstanceState);

    // Binding has to come before any use of the view fields below, including the store
    // subscriptions started at the end of this method.
    ButterKnife.bind(this, this.activity);

    memoryDebugView.setVisibility(View.GONE);
    fpsTextView.setVisibility(View.GONE);
    memoryTextView.setVisibility(View.GONE);
    asdTextView.setVisibility(View.GONE);

    glTextureView.setRenderer(previewRenderer);

    surfaceTextureListener = new TextureView.SurfaceTextureListener() {
      @Override
      public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // A new surface sends the ready action if it has not been sent yet, starts the YUV
        // subscriptions, and resets the frame count so first-frame detection counts from this
        // surface.
        dispatchSurfaceReadyIfNeeded();
        startTrackingYuvFrames();
        previewFrameCount = 0;
      }

      @Override
      public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        previewFrameCount = 0;
      }

      @Override
      public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        previewFrameCount = 0;
        // Returning true tells the TextureView to release the SurfaceTexture itself. Before that,
        // the YUV subscriptions are dropped so no frames are pushed into a dead surface.
        dispatcher.dispatch(new PreviewSurfaceDestroyedAction());
        stopTrackingYuvFrames();
        return true;
      }

      @Override
      public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        previewFrameCount++;
        long currentTime = System.currentTimeMillis();
        // The very first update only records a timestamp. Every later update measures the gap to
        // the previous update in milliseconds.
        if (lastPreviewFrameTime == -1) {
          lastPreviewFrameTime = System.currentTimeMillis();
        } else {
          long framePreviewTime = currentTime - lastPreviewFrameTime;
          lastPreviewFrameTime = currentTime;

          // Emits once per ready session, when at least five updates have been counted since the
          // last reset. For example, updates at 1000, 1033, 1066, 1100 and 1133 ms would emit 33
          // on the fifth update and then clear the flag.
          if (waitingForFirstFrame && previewFrameCount >= 5) {
            waitingForFirstFrame = false;

            firstFrameForSessionFlowable.onNext(framePreviewTime);
          }
        }
      }
    };
    glTextureView.setSurfaceTextureListener(surfaceTextureListener);

    // Store tracking starts only after binding and renderer setup, because the subscribers read
    // glTextureView and previewGridView.
    startTrackingSessionChanges();
    startTrackingSettingsChanges();
  }

  @Override
  public void onResume() {
    super.onResume();
    // If the surface survived the pause, the availability callback may not fire again. The flag
    // cleared in onPause lets the ready action be sent from here instead.
    dispatchSurfaceReadyIfNeeded();
  }

  @Override
  public void onPause() {
    super.onPause();
    // The surface is treated as gone while paused, even though the TextureView may keep it.
    surfaceReadyWasDispatched = false;
    dispatcher.dispatch(new PreviewSurfaceDestroyedAction());
  }

  @Override
  public void onStart() {
    super.onStart();
    // Reapplied on every start, because the system UI flags set on the decor view do not stay in
    // effect across the activity being backgrounded.
    hideSystemUi();
  }

  private void hideSystemUi() {
    // lowApi is true when the device profile reports no navigation bar. In that case the
    // navigation-hiding flags are added; otherwise only the fullscreen and immersive-sticky flags
    // are set.
    boolean lowApi = !DeviceUtils.getDeviceProfile().hasNavigationBar;
    activity.getWindow().getDecorView().setSystemUiVisibility(
        lowApi ? View.SYSTEM_UI_FLAG_FULLSCREEN |
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            : View.SYSTEM_UI_FLAG_FULLSCREEN |
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
  }

  private void startTrackingSessionChanges() {
    // Recomputes the buffer size on any camera or session change, but only while the camera is
    // OPENED, the session is CLOSED and the texture is available, so the size is settled before a
    // session is built.
    track(FluxUtil.combined(cameraStore, sessionStore)
        .filter(store -> cameraStore.state().status == CameraState.CameraStatus.OPENED &&
            sessionStore.state().status == SessionState.SessionStatus.CLOSED)
        .filter(store -> glTextureView.isAvailable())
        .subscribe(store -> {
          Size bufferSize = calculateBufferSize();
          dispatcher.dispatchOnUi(new PreviewSurfaceBufferCalculatedAction(bufferSize));
        }));

    // distinctUntilChanged means only a transition into READY re-arms first-frame detection;
    // repeated READY states do not restart the count.
    track(sessionStore.flowable()
        .map(state -> state.status)
        .distinctUntilChanged()
        .filter(status -> status == SessionState.SessionStatus.READY)
        .subscribe(status -> {
          previewFrameCount = 0;
          waitingForFirstFrame = true;
        }));
  }

  /**
   * Only PHOTO_BEAUTY and PORTRAIT give true. Every other mode uses the default binder.
   */
  private boolean shouldUsePostProcessingTextureBinder(SettingsState settingsState,
      DualCameraState dualCameraState) {
    // Portrait and beauty photo modes need the post processing texture binder.
    return settingsState.match(Settings.CameraMode.class, CameraMode.PHOTO_BEAUTY)
        || settingsState.match(Settings.CameraMode.class, CameraMode.PORTRAIT);
  }

  private void startTrackingYuvFrames() {
    // The first emission always swaps the binder. After that, a swap happens only when the
    // decision flips, and each swap blocks until a render completes.
    yuvDisposables.add(FluxUtil.combined(settingsStore, dualCameraStore)
        .map(store -> shouldUsePostProcessingTextureBinder(settingsStore.state(),
            dualCameraStore.state()))
        .distinctUntilChanged()
        .subscribe(shouldUsePostProcessing -> swapTextureBinder(shouldUsePostProcessing)));

    // Frames are drawn only while the active binder is a SurfaceTextureBinder. With the default
    // binder they are silently dropped.
    yuvDisposables.add(previewStore.getPreviewYuvProcessor()
        .subscribe(yuvFrame -> {
          PreviewRenderer.TextureBinder textureBinder = previewRenderer.getTextureBinder();
          if (textureBinder instanceof SurfaceTextureBinder) {
            ((SurfaceTextureBinder) textureBinder).renderFrame(yuvFrame);
            glTextureView.requestRender();
          }
        }));
  }

  private void stopTrackingYuvFrames() {
    yuvDisposables.clear();
  }

  /**
   * Start tracking changes on settings.
   */
  private void startTrackingSettingsChanges() {
    // The overlay flag is recomputed only while the camera is OPENED and the session is READY, and
    // it is pushed to the renderer only when it changes.
    track(FluxUtil.combined(
        settingsStore,
        cameraStore,
        sessionStore)
        .filter(store -> cameraStore.state().status == CameraState.CameraStatus.OPENED &&
            sessionStore.state().status == SessionState.SessionStatus.READY)
        .map(store -> isSelfDetectionFeatureSupportedAndEnabled())
        .distinctUntilChanged()
        .subscribe(previewRenderer::setOverlayEnabled));

    track(settingsStore.flowable()
        .map(settings -> settings.getValueOf(Settings.Grid.class))
        .distinctUntilChanged()
        .subscribe(gridSetting -> {
          // OFF clears the grid and fades it out over 300 ms, leaving it GONE. Rule of thirds and
          // golden ratio draw their pattern before fading in over 300 ms.
          if (gridSetting == CommonSettingsValues.GridValues.OFF) {
            previewGridView.clearGrid();
            ViewAnimations.fadeOut(previewGridView, 300, View.GONE);
          } else {
            switch (gridSetting) {
              case RULE_OF_THIRDS:
                previewGridView.showRuleOfThirds();
                break;
              case GOLDEN_RATIO:
                previewGridView.showGoldenRatio();
                break;
              case OFF:
              default:
                break;
            }
            ViewAnimations.fadeIn(previewGridView, 300);
          }
        }));
  }

  private boolean isSelfDetectionFeatureSupportedAndEnabled() {
    // All three conditions must hold: the selfie indicator setting is on, the current camera is
    // front-facing, and the mode is a non-panorama photo mode.
    return settingsStore.getValueOf(Settings.SelfieIndicator.class) &&
        cameraStore.getCurrentCapabilities().isFrontCamera() &&
        settingsStore.getValueOf(Settings.CameraMode.class).isNonPanoramaPhoto();
  }

  /**
   * Set by each transition into READY and cleared after the frame interval is emitted.
   */
  private boolean waitingForFirstFrame = true;

  /**
   * A PublishProcessor does not replay, so subscribers see only the intervals emitted after they
   * subscribe.
   */
  @LoggerPlugin.Loggable
  private PublishProcessor<Long> firstFrameForSessionFlowable = PublishProcessor.create();

  /**
   * -1 marks that no frame update has been seen yet. Only the first update ever replaces it; the
   * frame-count resets leave it unchanged.
   */
  private long lastPreviewFrameTime = -1;
  private long previewFrameCount = 0L;

  /**
   * Gets a Flowable that emits the time between two preview frames once the first frames
   * of a ready session have been rendered.
   */
  public Flowable<Long> getFirstFrameForSessionFlowable() {
    return firstFrameForSessionFlowable;
  }

  /**
   * Dispatches the {@link PreviewSurfaceReadyAction} if the surface is available and it hasn't been
   * done yet.
   */
  private void dispatchSurfaceReadyIfNeeded() {
    if (glTextureView.isAvailable() && !surfaceReadyWasDispatched) {
      surfaceReadyWasDispatched = true;
      dispatcher.dispatch(new PreviewSurfaceReadyAction(glTextureView.getEglSurfaceTexture()));

      // take(1) waits for the first OPENED camera state and then completes, so each ready dispatch
      // leads to at most one buffer-size dispatch from here.
      track(cameraStore.flowable()
          .filter(state -> state.status == CameraState.CameraStatus.OPENED)
          .take(1L)
          .subscribe(cameraState -> {
            Size bufferSize = calculateBufferSize();
            dispatcher
                .dispatchOnUi(new PreviewSurfaceBufferCalculatedAction(bufferSize));
          }));
    }
  }

  /**
   * true installs a new SurfaceTextureBinder and false a new DefaultTextureBinder; a fresh binder
   * instance is created on every call. waitForRender may throw InterruptedException, and that
   * exception propagates to the subscriber.
   */
  private void swapTextureBinder(boolean useSurfaceTexture) throws InterruptedException {
    if (useSurfaceTexture) {
      previewRenderer.setTextureBinder(new SurfaceTextureBinder(glTextureView, activity));
    } else {
      // Otherwise the preview renderer uses the default texture binder.
      previewRenderer.setTextureBinder(new DefaultTextureBinder());
    }
    // Request a render and wait for it before continuing.
    glTextureView.requestRender();
    glTextureView.waitForRender();
  }

  /**
   * Gets the correct size from settings.
   */
  private Size getCameraFormatAndResolutionFromSettings() {
    PhotoSettingsValues.CameraFormatValues formatValue;
    CommonSettingsValues.CameraResolutionValues resolutionValue;
    // Format and resolution come from the front or rear settings, depending on whether the current
    // camera is front-facing.
    if (cameraStore.getCurrentCapabilities().isFrontCamera()) {
      formatValue = settingsStore.getValueOf(Settings.CameraFormatFront.class);
      resolutionValue = settingsStore.getValueOf(Settings.CameraResolutionFront.class);
    } else {
      formatValue = settingsStore.getValueOf(Settings.CameraFormatRear.class);
      resolutionValue = settingsStore.getValueOf(Settings.CameraResolutionRear.class);
    }

    Size size =
        cameraStore.getCurrentCapabilities().findClosestSizeForFormat(formatValue,
            resolutionValue.toString());
    return size;
  }

  /**
   * Calculates the buffer size for the preview.
   *
   * @return A {@link Size} with the buffer size.
   */
  private Size calculateBufferSize() {
    // The camera mode picks a target size, which falls back to the first preview size. The
    // container is then sized to that target's ratio, and PreviewSizeChooser picks from the
    // available preview sizes using the container's current width and height, the target and the
    // screen width.
    List<Size> availableSizes = cameraStore.getCurrentCapabilities().getPreviewSizes();
    Size matchedSize = null;

    switch (settingsStore.getValueOf(Settings.CameraMode.class)) {
      case PHOTO_MANUAL:
      case PHOTO_AUTO:
        matchedSize = getCameraFormatAndResolutionFromSettings();
        break;
      case PANORAMA:
        // Panorama always reads the capabilities stored under camera id "0", not the current
        // camera's, and asks for a size limited to a height of 1080.
        matchedSize = cameraStore.state().capabilities.get("0").findSizeByMaxHeight(1080);
        break;
      case PORTRAIT:
        PhotoSettingsValues.CameraFormatValues cameraFormatValues =
            cameraStore.getCurrentCapabilities().isFrontCamera() ? settingsStore
                .getValueOf(Settings.CameraFormatFront.class) : settingsStore
                .getValueOf(Settings.CameraFormatRear.class);
        matchedSize = CameraUtils.previewSizeFor(cameraFormatValues);
        break;
      case PHOTO_BEAUTY:
        cameraFormatValues =
            cameraStore.getCurrentCapabilities().isFrontCamera() ? settingsStore
                .getValueOf(Settings.CameraFormatFront.class) : settingsStore
                .getValueOf(Settings.CameraFormatRear.class);
        matchedSize = CameraUtils.pictureSizeFor(cameraFormatValues);
        break;
      case VIDEO:
      case TIMELAPSE:
        matchedSize = cameraStore.getCurrentCapabilities().isFrontCamera() ? settingsStore
            .getValueOf(Settings.VideoFrontQuality.class).getSize() : settingsStore
            .getValueOf(Settings.VideoRearQuality.class).getSize();
        break;
      case SLOWMOTION:
        // The high-speed size is looked up using the fps value of the current VideoFps setting as
        // the key.
        matchedSize =  cameraStore.getCurrentCapabilities().getHighSpeedVideoSizes()
            .get(settingsStore.getValueOf(CaptureSettings.VideoFps.class).getFpsValue());
        break;
      case FASTMOTION:
        matchedSize = FastMotionVideoOutput.VIDEO_SIZE;
        break;
    }

    // Reached by modes the switch does not list, or when a lookup gives null.
    if (matchedSize == null) {
      // default case
      matchedSize = cameraStore.getCurrentCapabilities().getPreviewSizes().get(0);
    }

    calculateAndSetAspectRatio(matchedSize.getWidth(), matchedSize.getHeight());

    Size size = PreviewSizeChooser.chooseSize(availableSizes, previewContainer.getWidth
        (), previewContainer.getHeight(), matchedSize, DisplayUtils.getScreenSize(activity).getWidth());

    return size;
  }

  /**
   * Sets the aspect ratio of the previewContainer to the one of the given desiredSize.
   */
  private void calculateAndSetAspectRatio(int desiredWidth, int desiredHeight) {

    // Capabilities are fetched by the CameraId setting. They are used only to check whether the
    // display is 18:9.
    CameraCapabilities cameraCapabilities = cameraStore.state().capabilities
        .get(settingsStore.getValueOf(Settings.CameraId.class));

    // Non-positive dimensions leave the container layout and position untouched.
    if (desiredWidth > 0 && desiredHeight > 0) {
      final Size desiredSize = new Size(desiredWidth, desiredHeight);
      // The container height is the screen width times width/height. For example, a 4000x3000
      // target on a 1080-wide screen gives a ratio of 1.333 and a height of 1440.
      final float ratio = desiredWidth / (float) desiredHeight;
      int width = DisplayUtils.getScreenSize(activity).getWidth();
      int height = (int) (width * ratio);
      final ConstraintLayout.LayoutParams layoutParams =
          new ConstraintLayout.LayoutParams(width, height);
      previewContainer.setLayoutParams(layoutParams);

      // The top position of the preview is either 0 or the height of the quick settings bar,
      // depending on which aspect ratio matches the size.
      int topAlignment = 0;
      // 16:9 and 3:2 sizes sit below the quick settings bar only on 18:9 displays. 4:3 always sits
      // below it. An 18:9 size on an 18:9 display stays at the top. Any other ratio throws.
      if (ViewAnimations.AspectRatio.RATIO_SIXTEEN_NINE.matchesSize(desiredSize)
          || ViewAnimations.AspectRatio.RATIO_THREE_TWO.matchesSize(desiredSize)) {
        if (cameraCapabilities.isEighteenNineDisplay()) {
          topAlignment =
              rootViewControllerPlugin.getQuickSettingsBar().getHeight();
        }
      } else if (ViewAnimations.AspectRatio.RATIO_FOUR_THREE.matchesSize(desiredSize)) {
        topAlignment =
            rootViewControllerPlugin.getQuickSettingsBar().getHeight();
      } else if (cameraCapabilities.isEighteenNineDisplay() &&
          ViewAnimations.AspectRatio.RATIO_EIGHTEEN_NINE.matchesSize(desiredSize)) {
        // NO ACTION
      } else {
        throw new IllegalArgumentException("Aspect ratio not recognized: " + ratio);
      }

      previewContainer.setY(topAlignment);
    }
  }

  /**
   * Gets the preview container.
   *
   * @return The root view in which all the preview surfaces are shown.
   */
  public ViewGroup getPreviewContainer() {
    return previewContainer;
  }

  public void setRenderEnabled(boolean enabled){
    // Forwards the flag to the GL texture view. The frame and YUV subscriptions above are
    // unaffected by it.
    glTextureView.setRenderEnabled(enabled);
  }
}

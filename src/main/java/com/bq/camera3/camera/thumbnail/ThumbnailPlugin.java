/*
 * Shows a circular preview of the newest saved photo or video in the camera screen's thumbnail
 * button, and opens it in a viewer when tapped. onCreate inflates the views into the container
 * supplied by the root view controller. Unless the code scanner is on or the activity was started
 * with a capture intent, it then wires the click handler and several store subscriptions
 * registered with track. The storage subscription decides whether each new item replaces the
 * displayed image, using lastItem, lastBurstId and lastThumbnailId as memory across emissions. The
 * other subscriptions fade and enable the button, run the fast-motion progress spinner and rotate
 * the container.
 */
package com.bq.camera3.camera.thumbnail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import io.reactivex.Flowable;

import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.bq.camera3.camera.core.RootViewControllerPlugin;
import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.session.SessionState;
import com.bq.camera3.camera.hardware.session.SessionStore;
import com.bq.camera3.camera.hardware.session.output.CameraMode;
import com.bq.camera3.camera.hardware.session.output.panorama.PanoramaStore;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoState;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoStore;
import com.bq.camera3.camera.hardware.session.output.video.VideoState;
import com.bq.camera3.camera.hardware.session.output.video.VideoStore;
import com.bq.camera3.camera.hardware.session.output.video.fastmotion.MediaMergerState;
import com.bq.camera3.camera.hardware.session.output.video.fastmotion.MediaMergerStore;
import com.bq.camera3.camera.preview.PreviewOverlayControlsPlugin;
import com.bq.camera3.camera.rotation.RotationStore;
import com.bq.camera3.camera.rotation.RotationUtil;
import com.bq.camera3.camera.settings.Settings;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.storage.MediaSaveResult;
import com.bq.camera3.camera.storage.StorageState;
import com.bq.camera3.camera.storage.StorageStore;
import com.bq.camera3.camera.storage.TimestampFormatter;
import com.bq.camera3.camera.timer.TimerStore;
import com.bq.camera3.camera.views.ThumbnailProgressView;
import com.bq.camera3.common.Plugin;
import com.bq.camera3.common.SimplePlugin;
import com.bq.camera3.flux.FluxUtil;
import com.bq.camera3.photos.ProcessingMediaRegistry;
import com.bq.camera3.photos.ThumbnailService;
import com.bq.camera3.util.IntentParser;
import com.bq.camera3.util.SessionChecks;
import com.bq.camera3.util.TimerChecks;
import com.bq.camera3.util.ViewAnimations;
import com.google.android.apps.photos.api.PhotosOemApi;
import com.infinix.bqcamera.R;

import java.io.File;
import java.util.concurrent.TimeUnit;
import timber.log.Timber;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Display the thumbnail preview
 */
public class ThumbnailPlugin extends SimplePlugin {

  private ViewGroup thumbnailIconContainer;
  private ImageView thumbnailView;
  private ThumbnailProgressView thumbnailProgressImage;

  /**
   * Burst number parsed from the path of the last item that reached the replace check, or -1 when
   * none has; a different positive value marks a new burst and forces a redraw.
   */
  private long lastBurstId = -1;
  /**
   * Media store id of the processing item last drawn from its in-memory bitmap. It keeps the same
   * processing item from being drawn twice, and while one is registered it is the id that newer
   * items are compared against.
   */
  private long lastThumbnailId = -1;
  /**
   * Last item that went through the replace decision, whether or not it was drawn; null makes the
   * next item that reaches the check draw unconditionally.
   */
  private MediaSaveResult.MediaStoreItem lastItem;

  private final Activity activity;
  private final StorageStore storageStore;
  private final PhotoStore photoStore;
  private final VideoStore videoStore;
  private final PanoramaStore panoramaStore;
  private final SessionStore sessionStore;
  private final CameraStore cameraStore;
  private final TimerStore timerStore;
  private final SettingsStore settingsStore;
  private final MediaMergerStore mediaMergerStore;
  private final RotationStore rotationStore;
  private final RootViewControllerPlugin rootViewControllerPlugin;
  private final ThumbnailService processingThumbnailController;
  private final PreviewOverlayControlsPlugin previewOverlayControlsPlugin;

  /**
   * Only stores collaborators; no view exists until onCreate, which must run before any
   * subscription or click can touch the views.
   */
  ThumbnailPlugin(Activity activity, StorageStore storageStore, PhotoStore photoStore,
      VideoStore videoStore, PanoramaStore panoramaStore, SessionStore sessionStore,
      CameraStore cameraStore, TimerStore timerStore, SettingsStore settingsStore,
      MediaMergerStore mediaMergerStore, RotationStore rotationStore,
      RootViewControllerPlugin rootViewControllerPlugin,
      ThumbnailService processingThumbnailController,
      PreviewOverlayControlsPlugin previewOverlayControlsPlugin) {
    this.activity = activity;
    this.storageStore = storageStore;
    this.photoStore = photoStore;
    this.videoStore = videoStore;
    this.panoramaStore = panoramaStore;
    this.sessionStore = sessionStore;
    this.cameraStore = cameraStore;
    this.timerStore = timerStore;
    this.rotationStore = rotationStore;
    this.settingsStore = settingsStore;
    this.mediaMergerStore = mediaMergerStore;
    this.rootViewControllerPlugin = rootViewControllerPlugin;
    this.processingThumbnailController = processingThumbnailController;
    this.previewOverlayControlsPlugin = previewOverlayControlsPlugin;
  }

  @Override public void onCreate(Activity activity, Bundle savedInstanceState) {
    super.onCreate(activity, savedInstanceState);

    // In code scanner mode the method returns before inflating, so every view field stays null and
    // no subscription or listener is registered.
    final PhotoState photoStateIn = photoStore.state();
    if (photoStateIn.codeScannerEnabled) {
      return;
    }

    thumbnailIconContainer = rootViewControllerPlugin.getThumbnailButtonContainer();
    // Inflating into the container attaches the layout to it, so the two lookups below search the
    // container.
    View.inflate(this.activity, R.layout.thumbnail_preview_icon, thumbnailIconContainer);
    thumbnailView = (ImageView) thumbnailIconContainer.findViewById(R.id.preview_thumb_icon);
    thumbnailProgressImage =
        (ThumbnailProgressView) thumbnailIconContainer.findViewById(R.id.preview_thumb_icon_progress);

    final Intent intent = activity.getIntent();
    // When the launching intent parses as a capture intent, the button is hidden but keeps its
    // layout space (INVISIBLE), is made unclickable, and no listener or subscription is set up.
    if (IntentParser.parseCaptureIntent(intent) != null) {
      thumbnailIconContainer.setVisibility(View.INVISIBLE);
      thumbnailIconContainer.setClickable(false);
      return;
    }

    // Each of these reads the views found above, so they must run after inflation.
    initThumbnail();
    startTrackingStorageChanges();
    startTrackingTakingChanges();
    startTrackingPhotoChanges();
    startTrackingVideoChanges();
    startTrackingUiChanges();
  }

  /**
   * Redraws the thumbnail when the saved-media result in the storage store changes. Emissions
   * arriving while a burst is being shot are dropped, and distinctUntilChanged passes on only
   * results that differ from the previous one. A null or empty result resets the button to the
   * default icon.
   */
  private void startTrackingStorageChanges() {
    track(storageStore.flowable().filter($ -> !photoStore.state().bursting).map(
        (StorageState change) -> change.mediaStoreData).distinctUntilChanged().subscribe(mediaSaveResult -> {
      if (mediaSaveResult != null && !mediaSaveResult.items.isEmpty()) {

        // Clickability is left untouched while HDR captures are still being taken.
        if (!photoStore.state().takingHdrNeededCaptures) {
          thumbnailView.setClickable(true);
        }

        final ProcessingMediaRegistry.ProcessingMediaItem firstProcessingItem =
            processingThumbnailController.getFirstProcessingItem();
        // A processing item from the thumbnail service takes priority over saved files. Its bitmap
        // is drawn once per media store id, and the method then returns without updating lastItem
        // or lastBurstId.
        if (firstProcessingItem != null && lastThumbnailId != firstProcessingItem.getMediaStoreId()) {
          final Bitmap bitmap = firstProcessingItem.getBitmap();
          thumbnailView.setImageBitmap(
              new ViewAnimations.CircleTransformation().transform(bitmap.copy(bitmap.getConfig(), true)));
          lastThumbnailId = firstProcessingItem.getMediaStoreId();

          if (!photoStore.state().takingHdrNeededCaptures) {
            thumbnailView.setEnabled(true);
          }

          return;
        }

        // Prefers the first item whose path contains jpg or mp4 and falls back to the first item;
        // e.g. for items [a.dng, b.jpg], b.jpg is picked. A fallback item in neither format is
        // then skipped below.
        final MediaSaveResult.MediaStoreItem item =
            mediaSaveResult.items.stream().filter($ -> hasSupportedFormat($)).findFirst()
                .orElse(mediaSaveResult.items.get(0));

        Uri uri;

        // The path is matched by substring, not by extension. jpg items load from the file path,
        // and mp4 items load through the video content URI built from the item id. Anything else
        // returns without updating lastItem.
        if (item.localPath.contains("jpg")) {
          uri = Uri.fromFile(new File(item.localPath));
        } else if (item.localPath.contains("mp4")) {
          uri = ContentUris.withAppendedId(android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI, item.id);
        } else {
          return;
        }

        final long currentBurstId = TimestampFormatter.parseBurstNumber(item.localPath);
        // Only a positive burst number counts as a burst here; zero or less is treated as a single
        // shot.
        final boolean isNewBurst = currentBurstId > 0;
        // The first item after creation, pause or reset is always drawn, and so is the first item
        // of a different burst. A later frame of the same burst with a different id ends up not
        // drawn, because the id branch below requires !isNewBurst.
        boolean replaceThumbnail = lastItem == null || (isNewBurst && lastBurstId != currentBurstId);
        if (!replaceThumbnail) {
          if (lastItem.id == item.id) {
            // same item: a timestamp off by more than one means the image was edited
            if (item.lastModifiedDate >= lastItem.lastModifiedDate - 1 && item.lastModifiedDate <= lastItem.lastModifiedDate + 1) {
              replaceThumbnail = false;
            } else {
              Timber.v("Image was edited: %s %d - %d", uri, lastItem.lastModifiedDate, item.lastModifiedDate);
              replaceThumbnail = true;
            }
          } else {
            if (item.localPath.contains("MVIMG")) {
              // motion photos only replace the thumbnail when no stored item shares their timestamp
              replaceThumbnail = mediaSaveResult.items.stream().noneMatch($ -> $.lastModifiedDate == item.lastModifiedDate);
            } else {
              // Otherwise a newer-or-equal id wins. It is compared against the processing item
              // drawn last while the service still holds one, and against the previous item when
              // it does not; e.g. with lastItem.id 40, an item id of 41 redraws and 39 does not.
              replaceThumbnail = !isNewBurst &&
                  (processingThumbnailController.getFirstProcessingItem() != null ? item.id >= lastThumbnailId
                      : item.id >= lastItem.id);
            }
          }
        }

        // Recorded before the early return, so a skipped item still becomes the reference for the
        // next comparison.
        lastItem = item;
        lastBurstId = currentBurstId;

        if (!replaceThumbnail) {
          return;
        }

        Timber.d("Displaying thumbnail for: %s, burst: %d ", item, currentBurstId);

        // A visible progress spinner is faded out once the first item of the result has a jpg or
        // mp4 path, but not while a photo is still being taken.
        if (thumbnailProgressImage.getVisibility() == View.VISIBLE && hasSupportedFormat(
            mediaSaveResult.items.get(0))) {
          if (photoStore.state().status != PhotoState.PhotoStatus.TAKING) {
            ViewAnimations.fadeOut(thumbnailProgressImage, 300, View.GONE);
            thumbnailProgressImage.stopAnimation();
          }
        }

        // Picasso loads with NetworkPolicy.OFFLINE, fits and center-crops to the view, then crops
        // to a circle; noPlaceholder keeps the previous image in place while loading.
        Picasso.with(activity)
            .load(uri)
            .noPlaceholder()
            .fit()
            .centerCrop()
            .networkPolicy(NetworkPolicy.OFFLINE)
            .transform(new ViewAnimations.CircleTransformation())
            .into(thumbnailView);
      } else {
        // With a null or empty result the button shows the default icon and is not clickable.
        // Clearing lastItem makes the next save draw unconditionally.
        thumbnailView.setImageResource(R.drawable.ic_preview);
        thumbnailView.setClickable(false);
        lastItem = null;
      }
    }));
  }

  /**
   * Sets the tap handler that opens the first item of the storage store's current result through
   * an intent.
   */
  @SuppressLint("CheckResult") private void initThumbnail() {
    thumbnailView.setOnClickListener(v -> {
      Intent intent = new Intent();

      final MediaSaveResult mediaSaveResult = storageStore.state().mediaStoreData;
      final Uri uri = mediaSaveResult.items.get(0).mediaStoreUri;

      intent.setAction("com.android.camera.action.REVIEW");
      intent.setType("image/*");
      intent.setData(uri);
      intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

      // In secure mode, the ids of all items in the result go along as an extra and the intent is
      // pinned to the package named below.
      if (storageStore.state().secureMode) {
        long[] ids = new long[mediaSaveResult.items.size()];
        for (int i = 0; i < mediaSaveResult.items.size(); i++) {
          ids[i] = mediaSaveResult.items.get(i).id;
        }
        intent.putExtra("com.google.android.apps.photos.api.secure_mode", true);
        intent.putExtra("com.google.android.apps.photos.api.secure_mode_ids", ids);
        intent.setPackage("com.google.android.apps.photos");
        Timber.d("Creating google photos intent to display %d photos", ids.length);
      }

      final ProcessingMediaRegistry.ProcessingMediaItem firstProcessingItem =
          processingThumbnailController.getFirstProcessingItem();
      // While the service holds a processing item, the intent instead points at that item's row
      // under the external files content URI, typed image/jpeg. It also carries a processing-query
      // URI from PhotosOemApi and starts with NEW_TASK and CLEAR_TASK. This replaces the data and
      // type set above.
      if (firstProcessingItem != null) {
        final Uri mediaStoreUri = MediaStore.Files.getContentUri("external");
        final Uri.Builder thumbnailUriBuilder = mediaStoreUri.buildUpon();
        final Uri thumb = thumbnailUriBuilder.appendPath(String.valueOf(firstProcessingItem.getMediaStoreId())).build();
        final Uri processingUri =
            PhotosOemApi.getQueryProcessingUri(activity, firstProcessingItem.getMediaStoreId());
        intent.setPackage("com.google.android.apps.photos");
        intent.putExtra("processing_uri_intent_extra", processingUri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setDataAndType(thumb, "image/jpeg");
      }

      // If no activity handles the intent, the failure is logged. A hint view is shown only when
      // the viewer package is missing or disabled.
      try {
        activity.startActivity(intent);
      } catch (ActivityNotFoundException e) {
        Timber.d(e,
            "Failed to open Google Photos, file is most likely being trashed by google or file type is not supported, or no gallery is either enabled or installed");

        if (!isGooglePhotosEnabled()) {
          TextView googlePhotoDisabledToast = (TextView) rootViewControllerPlugin.getGooglePhotoDisabledToast();
          googlePhotoDisabledToast.setText(activity.getResources().getString(R.string.google_photos_disabled));

          // interval(0, 3 s).take(2) emits 0 at once and 1 three seconds later on the main thread,
          // so the hint fades in, stays for about three seconds, then fades out to GONE.
          Flowable.interval(0L, 3L, TimeUnit.SECONDS).take(2L)
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(c -> {
                if (c == 0) {
                  ViewAnimations.fadeIn(googlePhotoDisabledToast, 300);
                } else {
                  ViewAnimations.fadeOut(googlePhotoDisabledToast, 300, View.GONE);
                }
              });
        }
      }
    });
  }

  /**
   * Returns true only when the package is installed and enabled; a missing package and a disabled
   * one both log and return false.
   */
  private boolean isGooglePhotosEnabled() {
    try {
      ApplicationInfo info = activity.getPackageManager()
          .getApplicationInfo("com.google.android.apps.photos", 0);

      if (info.enabled) {
        return info.enabled;
      } else {
        Timber.e("Google photos is disabled on this device");
      }
    } catch (PackageManager.NameNotFoundException e) {
      Timber.d(e, "Google photos is not installed on this device");
    }
    return false;
  }

  /**
   * Fades the button in or out to match TimerChecks.canStartTimer over panorama, timer and video
   * status. This is evaluated only while the session is READY, and distinctUntilChanged limits
   * fades to changes of that result.
   */
  private void startTrackingTakingChanges() {
    track(FluxUtil.combined(panoramaStore, sessionStore, timerStore, videoStore)
        .filter($ -> thumbnailView != null && sessionStore.state().status == SessionState.SessionStatus.READY)
        .map($ -> TimerChecks.canStartTimer(panoramaStore.state().status, timerStore.state().status,
            videoStore.state().videoStatus))
        .distinctUntilChanged()
        .subscribe(this::showThumbnail));
  }

  private void startTrackingPhotoChanges() {
    // Enables the button when a capture is possible and no page change or hidden preview is in
    // progress, but forces it on whenever the service holds a processing item.
    // distinctUntilChanged sits before the overlay checks, so only changes of canCapture itself
    // trigger an update here.
    track(FluxUtil.combined(photoStore, panoramaStore, videoStore, sessionStore, cameraStore)
        .map($ -> SessionChecks.canCapture(sessionStore.state().status, photoStore.state().status,
            panoramaStore.state().status, videoStore.state().videoStatus))
        .distinctUntilChanged()
        .map(b -> b && !previewOverlayControlsPlugin.isPageBeingChanged() && !previewOverlayControlsPlugin.isPreviewHidden())
        .map($ -> processingThumbnailController.getFirstProcessingItem() != null ? true : $)
        .subscribe(enabled -> thumbnailView.setEnabled(enabled)));

    // Each switch of the code scanner from off to on hides the whole container; this subscription
    // never shows it again.
    track(photoStore.flowable()
        .map(photoState -> photoState.codeScannerEnabled)
        .distinctUntilChanged()
        .filter($ -> $)
        .subscribe(b -> thumbnailIconContainer.setVisibility(View.GONE)));

    // In the two photo modes, scan is used only to pair each HDR flag with the previous one. A
    // true-to-false change re-evaluates the enabled state. The first emission seeds scan and
    // cannot trigger it.
    track(photoStore.flowable()
        .filter($ -> settingsStore.getValueOf(Settings.CameraMode.class) == CameraMode.PHOTO_AUTO ||
            settingsStore.getValueOf(Settings.CameraMode.class) == CameraMode.PHOTO_MANUAL)
        .map(photoState -> photoState.takingHdrNeededCaptures)
        .distinctUntilChanged()
        .scan((previousValue, currentValue) -> {
          if (previousValue && !currentValue) {
            boolean canShow = SessionChecks.canCapture(sessionStore.state().status, photoStore.state().status,
                panoramaStore.state().status, videoStore.state().videoStatus)
                && !previewOverlayControlsPlugin.isPageBeingChanged()
                && !previewOverlayControlsPlugin.isPreviewHidden();

            thumbnailView.setEnabled(canShow);
          }

          return currentValue;
        })
        .subscribe());
  }

  /**
   * In fast-motion mode, when the video status changes from recording or paused to stopped or
   * idle, the progress spinner starts, fades in and shows a processing toast on tap. The storage
   * tracker or a merge error hides it again.
   */
  private void startTrackingVideoChanges() {
    track(videoStore.flowable()
        .filter($ -> settingsStore.match(Settings.CameraMode.class, CameraMode.FASTMOTION))
        .map(videoState -> videoState.videoStatus)
        .distinctUntilChanged()
        .scan((previousValue, currentValue) -> {
          if ((previousValue == VideoState.VideoStatus.RECORDING || previousValue == VideoState.VideoStatus.PAUSED) &&
              (currentValue == VideoState.VideoStatus.STOPPED || currentValue == VideoState.VideoStatus.IDLE)) {
            thumbnailProgressImage.startAnimation();

            thumbnailProgressImage.setOnClickListener($ -> {
              Toast toast = rootViewControllerPlugin.createCustomToastAboveQuickSettings(R.string.processing_video, Toast.LENGTH_LONG);
              toast.show();
            });

            ViewAnimations.fadeIn(thumbnailProgressImage, 300);
          }
          return currentValue;
        })
        .subscribe());

    // A merger change from PROCESSING to ERROR hides the spinner if it is visible; other
    // transitions leave it alone.
    track(mediaMergerStore.flowable()
        .map(mediaMergerState -> mediaMergerState.status)
        .distinctUntilChanged()
        .scan((previousValue, currentValue) -> {
          if ((previousValue == MediaMergerState.MergingStatus.PROCESSING) &&
              (currentValue == MediaMergerState.MergingStatus.ERROR)) {
            if (thumbnailProgressImage.getVisibility() == View.VISIBLE) {
              ViewAnimations.fadeOut(thumbnailProgressImage, 300, View.GONE);
              thumbnailProgressImage.stopAnimation();
            }
          }
          return currentValue;
        })
        .subscribe());
  }

  /**
   * Re-evaluates the enabled state when a page change or a session-change animation starts, and
   * keeps the container rotated to the rotation store's value.
   */
  private void startTrackingUiChanges() {

    // The emitted boolean is whether a page change is under way, so it is used directly instead of
    // asking the overlay plugin.
    track(previewOverlayControlsPlugin.getChangingPageStartedFlowable()
        .filter($ -> thumbnailView != null)
        .map(isNavigationBeingChange -> {
          boolean canShow = SessionChecks.canCapture(sessionStore.state().status, photoStore.state().status,
              panoramaStore.state().status, videoStore.state().videoStatus) && !isNavigationBeingChange &&
              !previewOverlayControlsPlugin.isPreviewHidden();
          return canShow;
        })
        .subscribe(enabled -> thumbnailView.setEnabled(enabled)));


    track(previewOverlayControlsPlugin.getChangeSessionAnimationStartedFlowable()
        .filter($ -> thumbnailView != null)
        .map($ -> SessionChecks.canCapture(sessionStore.state().status, photoStore.state().status,
            panoramaStore.state().status, videoStore.state().videoStatus) &&
            !previewOverlayControlsPlugin.isPageBeingChanged() &&
            !previewOverlayControlsPlugin.isPreviewHidden())
        .subscribe(enabled -> thumbnailView.setEnabled(enabled)));

    track(rotationStore.flowable().subscribe(state -> RotationUtil.rotateView(thumbnailIconContainer, state.rotation)));
  }

  /**
   * Fade-in runs on every true; fade-out runs only when the view is VISIBLE and leaves it
   * INVISIBLE, so the layout keeps its space.
   */
  private void showThumbnail(boolean visible) {
    if (thumbnailView == null) {
      return;
    }

    if (visible) {
      ViewAnimations.fadeIn(thumbnailView, 300);
    } else {
      if (thumbnailView.getVisibility() == View.VISIBLE) {
        ViewAnimations.fadeOut(thumbnailView, 300, View.INVISIBLE);
      }
    }
  }

  /**
   * Substring match on the whole path, so any path containing jpg or mp4 anywhere counts.
   */
  private boolean hasSupportedFormat(MediaSaveResult.MediaStoreItem item) {
    return item.localPath.contains("jpg") || item.localPath.contains("mp4");
  }

  /**
   * Clears the burst and last-item memory so the first qualifying item after resume redraws.
   * lastThumbnailId is kept, so a processing item already drawn is not redrawn.
   */
  @Override public void onPause() {
    super.onPause();
    lastBurstId = -1;
    lastItem = null;
  }

  /**
   * Upcasts the plugin to the common Plugin type; the method is package-private, so only code in
   * this package can call it.
   */
  public abstract static class PluginAccessor {
    static Plugin asCommonPlugin(ThumbnailPlugin plugin) {
      return plugin;
    }
  }
}

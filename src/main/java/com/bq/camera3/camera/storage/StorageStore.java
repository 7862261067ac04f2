/*
 * Reacts to dispatcher actions and settings changes by copying the current StorageState, changing
 * fields and calling setState. It also saves captured photos, DNGs and videos through
 * StorageController. No action reaches the store until init makes the subscriptions; the
 * constructor only prepares temp folders and registers a content observer on the external image
 * and video media URIs. Launches, resumes, SD permission grants and media-store changes all end in
 * refreshMediaStoreInformation, which loads the latest record off the main thread and sends it
 * back as MediaLoadedAction. Save outcomes return as MediaSavedAction, or as out-of-space and
 * error actions that set the status field.
 */
package com.bq.camera3.camera.storage;

import android.app.Application;
import android.content.ContentResolver;
import android.database.ContentObserver;
import android.location.Location;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Size;

import dagger.Lazy;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import com.bq.camera3.camera.app.LifeCycleAction;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoAvailableAction;
import com.bq.camera3.camera.hardware.session.output.photo.model.OutputFormat;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoStore;
import com.bq.camera3.camera.hardware.session.output.photo.burst.StopBurstAction;
import com.bq.camera3.camera.hardware.session.output.video.MaxVideoFileSizeReachedAction;
import com.bq.camera3.camera.hardware.session.output.video.ReachedExternalStorageOutOfSpaceAction;
import com.bq.camera3.camera.hardware.session.output.video.ReachedInternalStorageOutOfSpaceAction;
import com.bq.camera3.camera.hardware.session.output.video.SavingVideoAction;
import com.bq.camera3.camera.hardware.session.output.video.VideoAvailableAction;
import com.bq.camera3.camera.misc.ActivityLaunchedAction;
import com.bq.camera3.camera.settings.Settings;
import com.bq.camera3.camera.settings.SettingsState;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.settings.settingsvalues.PhotoSettingsValues;
import com.bq.camera3.flux.Store;
import com.bq.camera3.photos.ThumbnailCaptureAvailableAction;
import com.bq.camera3.photos.ThumbnailImageErrorAction;
import com.bq.camera3.photos.ThumbnailService;
import com.bq.camera3.photos.ProcessingItemStore;
import com.bq.camera3.util.IntentParser;
import com.bq.ralrator.memory.MemoryBlock;

import java.io.File;
import java.lang.ref.WeakReference;
import timber.log.Timber;

/**
 * Holds storage state: SD presence, root URI permission, secure mode, last saved media and save
 * status. Saving always runs on the Schedulers.io() scheduler, and the results come back as actions
 * through dispatchOnUi.
 */
public class StorageStore extends Store<StorageState> {

  public static final File INTERNAL_CAMERA_FOLDER;

  static {
    // Resolved once, when the class loads, to the Camera folder inside the public DCIM directory.
    File dcim =
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
    INTERNAL_CAMERA_FOLDER = new File(dcim, "Camera");
  }

  private final Application application;
  private final StorageController storageController;
  private final SettingsStore settingsStore;
  private final File tmpVideosFolder;
  /**
   * Static but reassigned by every constructor call, so it points at the folder of the most
   * recently built store and stays null until one is built.
   */
  public static File TEMPORAL_PHOTOS_FOLDER;

  /**
   * Lazy defers creating the PhotoStore until get is called on it.
   */
  private final Lazy<PhotoStore> photoStore;

  public StorageStore(Application application,
      StorageController storageController,
      Lazy<PhotoStore> photoStore,
      SettingsStore settingsStore) {

    this.photoStore = photoStore;

    final ContentResolver contentResolver = application.getContentResolver();
    this.application = application;
    this.storageController = storageController;
    this.settingsStore = settingsStore;
    this.tmpVideosFolder = new File(application.getExternalFilesDir("tmp"), "videos");
    // The mkdirs result is ignored; it is false when the folder already exists.
    // getTemporalVideoFolder recreates the video folder if it disappears later.
    this.tmpVideosFolder.mkdirs();
    TEMPORAL_PHOTOS_FOLDER = new File(application.getExternalFilesDir("tmp"), "external");
    TEMPORAL_PHOTOS_FOLDER.mkdirs();
    // One observer serves both URIs; notifyForDescendants is true, so changes to individual items
    // under either URI also trigger it.
    final StorageContentObserver observer = new StorageContentObserver(this);
    contentResolver.registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, observer);
    contentResolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer);
  }

  @Override
  public void init() {
    startTrackingSettingsChanges();
    startTrackingLifeCycleActions();
    startTrackingMediaActions();
  }

  private void startTrackingLifeCycleActions() {
    // Only launches that report granted permissions pass this filter, so canSaveMedia set below is
    // always true on this path. Launches without permissions leave the state untouched.
    dispatcher.subscribe(ActivityLaunchedAction.class)
        .filter((Predicate<ActivityLaunchedAction>) action -> action.permissionsGranted)
        .subscribe((Consumer<ActivityLaunchedAction>) action -> {
          StorageState nextState = new StorageState(state());
          nextState.sdPresent = this.storageController.canAccessExternalStorage();
          nextState.rootUriPermission = this.storageController.getExternalRootUri();
          // With no root URI, the settings are told to reset, and the flag equals sdPresent: a
          // present card gives ResetStorageSettingAction(true), a missing one gives false.
          if(nextState.rootUriPermission == null) {
            dispatcher.dispatchOnUi(nextState.sdPresent ? new ResetStorageSettingAction(true) : new ResetStorageSettingAction(false));
          }
          nextState.canSaveMedia = action.permissionsGranted;
          nextState.secureMode = action.secureMode;
          nextState.externalCameraRequest = action.externalCameraRequest;
          // In secure mode the last media record is replaced with the default record, so earlier
          // media is not carried into the locked session.
          if (nextState.secureMode) {
            nextState = updateLastMediaStoreData(nextState, storageController.createDefaultRecord());
          }

          // State is set before the refresh, and the refresh gets nextState, so the background
          // load uses the new permission and secure mode.
          setState(nextState);
          refreshMediaStoreInformation(nextState);
        });

    dispatcher.subscribe(LifeCycleAction.class, action -> {
      if (action.event == LifeCycleAction.Event.ON_RESUME) {
        // Secure mode is recomputed from the keyguard on every resume.
        boolean secureMode = IntentParser.isKeyguardLocked(application);
        StorageState nextState = new StorageState(this.state());

        // Only a change of mode does anything. Going from secure to normal resets the last media
        // to the default record and clears the flag; going from normal to secure only sets the
        // flag. For example, stored secureMode true with the keyguard now unlocked gives the
        // default record and secureMode false.
        if (state().secureMode != secureMode) {
          if (!secureMode) {
            nextState = updateLastMediaStoreData(nextState, storageController.createDefaultRecord());
            nextState.secureMode = false;
          } else {
            nextState.secureMode = true;
          }
        }


        setState(nextState);
        refreshMediaStoreInformation(nextState);
      }
      if (action.event == LifeCycleAction.Event.ON_DESTROY) {
        // Leaving while in secure mode resets the last media record. The photo cache is then
        // cleared, and a failure to delete the temp photo folder is only logged.
        if (state().secureMode) {
          setState(updateLastMediaStoreData(state(), storageController.createDefaultRecord()));
        }

        storageController.clearPhotoCache();

        try {
          if (TEMPORAL_PHOTOS_FOLDER.exists()) {
            TEMPORAL_PHOTOS_FOLDER.delete();
          }
        } catch (Exception e) {
          Timber.e("Failed to delete temporal folder");
        }
      }
    });

    dispatcher.subscribe(SdcardPermissionGrantedAction.class, action -> {
      // The refresh reads state() after setState, so it sees the newly granted URI.
      StorageState nextState = saveSdPermission(state(), action.permissionUri);
      setState(nextState);
      refreshMediaStoreInformation(state());
    });

    /**
     * Check if we don't have permission anymore
     */
    dispatcher.subscribe(LifeCycleAction.class)
        .filter((Predicate<LifeCycleAction>) action -> action.event == LifeCycleAction.Event.ON_RESUME)
        .filter((Predicate<LifeCycleAction>) action -> state().sdPresent && state().rootUriPermission != null)
        .subscribe((Consumer<LifeCycleAction>) action -> {
          // This second ON_RESUME subscription runs only when a card is present and a permission
          // is stored. If the controller no longer reports a root URI, the stored permission is
          // dropped and the settings are told to reset with false.
          if (storageController.getExternalRootUri() == null) {
            StorageState nextState = new StorageState(state());
            nextState.rootUriPermission = null;
            setState(nextState);
            dispatcher.dispatchOnUi(new ResetStorageSettingAction(false));
          }
        });
  }

  private void startTrackingMediaActions() {
    // Photo captures are split by output format across two subscriptions, so each
    // PhotoAvailableAction goes to exactly one of tryToSavePhoto or tryToSaveDng.
    dispatcher.subscribe(PhotoAvailableAction.class)
        .filter((Predicate<PhotoAvailableAction>) action -> action.getPhotoStorageInfo().outputFormat != OutputFormat.DNG)
        .subscribe((Consumer<PhotoAvailableAction>) action -> tryToSavePhoto(state(), action.getPhotoStorageInfo()));

    dispatcher.subscribe(PhotoAvailableAction.class)
        .filter((Predicate<PhotoAvailableAction>) action -> action.getPhotoStorageInfo().outputFormat == OutputFormat.DNG)
        .subscribe((Consumer<PhotoAvailableAction>) action -> tryToSaveDng(state(), action.getPhotoStorageInfo()));

    dispatcher.subscribe(VideoAvailableAction.class, action -> {
      tryToSaveVideo(state(), action.getTempFile(), action.getLocation(), action.getSize(),
          action.getDuration());
    });

    dispatcher.subscribe(ThumbnailCaptureAvailableAction.class)
        .filter((Predicate<ThumbnailCaptureAvailableAction>) action -> {
          // Nothing is cached for a null bitmap or while in secure mode.
          return action.bitmap != null && !state().secureMode;
        })
        .subscribe((Consumer<ThumbnailCaptureAvailableAction>) action -> {
          // The space check runs on the io scheduler, and with no observeOn, cachePhoto also runs
          // there. The thumbnail is cached only when there is free space.
          Single.fromCallable(() -> {
            PhotoSettingsValues.StorageValues storageLocation =
                settingsStore.getValueOf(Settings.StoragePosition.class);
            return storageController.hasEnoughSpace(storageLocation, state().rootUriPermission);
          })
              .subscribeOn(Schedulers.io())
              .subscribe(haveFreeSpace -> {
                if (haveFreeSpace) {
                  storageController.cachePhoto(action.bitmap, action.timestamp);
                }
              });
        });

    dispatcher.subscribe(ThumbnailImageErrorAction.class).subscribe((Consumer<ThumbnailImageErrorAction>) (action) -> {
      // A timestamp of -1 clears the whole photo cache; any other value removes just the photo
      // cached under that timestamp.
      if (-1 == action.timestamp) {
        storageController.clearPhotoCache();
      } else {
        storageController.removePhoto(action.timestamp);
      }
    });

    // Saved and loaded records are handled the same way: each replaces the last media data in a
    // copied state.
    dispatcher.subscribe(MediaSavedAction.class, action -> {
      setState(updateLastMediaStoreData(state(), action.mediaStoreData));
    });

    dispatcher.subscribe(MediaLoadedAction.class, action -> {
      setState(updateLastMediaStoreData(state(), action.mediaStoreData));
    });

    dispatcher.subscribe(ResetMediaItemsInformation.class, information -> {
      if (state().secureMode) {
        setState(updateLastMediaStoreData(state(), storageController.createDefaultRecord()));
      }
    });

    dispatcher.subscribe(MediaStoreChangedAction.class, action -> {
      // On removal, the first branch sets sdPresent false, so the second branch cannot also fire
      // for the same action. Example: stored true and action false releases external access and
      // resets the setting with false.
      if (state().sdPresent && !action.isSdPresent) {
        StorageState nextState = new StorageState(state());
        nextState.sdPresent = action.isSdPresent;
        setState(nextState);
        this.storageController.releaseExternalAccess();
        dispatcher.dispatchOnUi(new ResetStorageSettingAction(false));
      }
      // On insertion the setting is re-enabled, but the root permission is left as it is.
      if (!state().sdPresent && action.isSdPresent) {
        StorageState nextState = new StorageState(state());
        nextState.sdPresent = action.isSdPresent;
        setState(nextState);
        dispatcher.dispatchOnUi(new EnableStorageSettingAction());
      }

      // The media record is reloaded for every change, even when SD presence did not change.
      refreshMediaStoreInformation(state());
    });

    dispatcher.subscribe(RefreshStorageStatusAction.class, action -> {
      StorageState nextState = new StorageState(state());
      // Video saves send this after MediaSavedAction, so the SAVING status set by
      // SavingVideoAction returns to IDLE.
      nextState.status = StorageState.Status.IDLE;
      setState(nextState);
    });

    dispatcher.subscribe(SavingVideoAction.class, action -> {
      StorageState nextState = new StorageState(state());
      nextState.status = StorageState.Status.SAVING;
      setState(nextState);
    });

    dispatcher.subscribe(ReachedInternalStorageOutOfSpaceAction.class, action -> {
      StorageState nextState = new StorageState(state());
      nextState.status = StorageState.Status.OUT_OF_SPACE;
      setState(nextState);
    });

    dispatcher.subscribe(ReachedExternalStorageOutOfSpaceAction.class, action -> {
      StorageState nextState = new StorageState(state());
      nextState.status = StorageState.Status.OUT_OF_SPACE_SD;
      setState(nextState);
    });

    // Hitting the maximum video file size reports the same OUT_OF_SPACE status as running out of
    // internal space.
    dispatcher.subscribe(MaxVideoFileSizeReachedAction.class, action -> {
      StorageState nextState = new StorageState(state());
      nextState.status = StorageState.Status.OUT_OF_SPACE;
      setState(nextState);
    });

    dispatcher.subscribe(OnErrorStoringMediaAction.class, action -> {
      StorageState nextState = new StorageState(state());
      nextState.status = StorageState.Status.ERROR;
      setState(nextState);
    });
  }

  /**
   * distinctUntilChanged means only a real change of storage position gets through, and nothing
   * happens while media cannot be saved. Without an SD card, the root permission is cleared to
   * null.
   */
  private void startTrackingSettingsChanges() {
    // Storage location
    settingsStore.flowable()
        .map((Function<SettingsState, PhotoSettingsValues.StorageValues>) settingsState -> settingsState.getValueOf(Settings.StoragePosition.class))
        .distinctUntilChanged()
        .filter((Predicate<PhotoSettingsValues.StorageValues>) storageLocation -> state().canSaveMedia)
        .subscribe((Consumer<PhotoSettingsValues.StorageValues>) storageLocation -> {
          StorageState nextState = new StorageState(state());
          nextState.rootUriPermission =
              nextState.sdPresent ? storageController.getExternalRootUri() : null;
          setState(nextState);
        });
  }

  /**
   * Returns a copy with the new URI, leaving the given state unchanged.
   */
  private StorageState saveSdPermission(StorageState storageState,
      final Uri permissionUri) {
    final StorageState nextState = new StorageState(storageState);
    nextState.rootUriPermission = permissionUri;
    return nextState;
  }

  /**
   * Returns a copy with the new record, leaving the given state unchanged.
   */
  private StorageState updateLastMediaStoreData(
      StorageState storageState,
      MediaSaveResult mediaStoreData) {
    final StorageState nextState = new StorageState(storageState);
    nextState.mediaStoreData = mediaStoreData;
    return nextState;
  }

  /**
   * The passed state only gates canSaveMedia. The callable reads state() when it runs on the io
   * scheduler, so the permission and externalCameraRequest are the values current at save time.
   */
  private void tryToSavePhoto(StorageState storageState, final PhotoData photoData) {
    if (!storageState.canSaveMedia) {
      // The photo won't be saved, but its memory block still has to be released
      cleanBlock(photoData.block);
      return;
    }
    // Throwing NotEnoughSpaceException sends a full disk to the error consumer, where it is told
    // apart from other failures. doFinally releases the memory block after both success and
    // failure.
    Single.fromCallable(() -> {
      PhotoSettingsValues.StorageValues storageLocation =
          settingsStore.getValueOf(Settings.StoragePosition.class);

      boolean isStorageOk =
          storageController.hasEnoughSpace(storageLocation, state().rootUriPermission);
      if (!isStorageOk) {
        throw new NotEnoughSpaceException("There isn't enough space to save the photo");
      }

      return storageController.saveJpeg(photoData, state().externalCameraRequest, storageLocation,
          state().rootUriPermission);
    })
        .doFinally(() -> cleanBlock(photoData.block))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(mediaStoreData -> {
          dispatcher.dispatchOnUi(new MediaSavedAction(MediaType.PHOTO, mediaStoreData));
        }, e -> {
          Timber.e("Error trying to save the photo: %s", e);
          // Running out of space stops a burst in progress. isExternalTarget then chooses the
          // action: false reports internal out-of-space, true reports external.
          if (e instanceof NotEnoughSpaceException) {
            if (photoData.captureInfo.isBurst) {
              dispatcher.dispatchOnUi(new StopBurstAction());
            }
            PhotoSettingsValues.StorageValues storageLocation =
                settingsStore.getValueOf(Settings.StoragePosition.class);

            boolean hasEnoughStorage =
                storageController.isExternalTarget(storageLocation, state().rootUriPermission);
            if (!hasEnoughStorage) {
              dispatcher.dispatchOnUi(new ReachedInternalStorageOutOfSpaceAction());
            } else {
              dispatcher.dispatchOnUi(new ReachedExternalStorageOutOfSpaceAction());
            }
          } else {
            dispatcher.dispatchOnUi(new OnErrorStoringMediaAction(e));
          }

          // Every failure, whatever its cause, also reports a thumbnail error with the capture's
          // generation timestamp; the ThumbnailImageErrorAction handler then removes that cached
          // thumbnail.
          dispatcher.dispatchOnUi(new ThumbnailImageErrorAction(photoData.captureInfo.generationTimestamp));
        });
  }

  /**
   * Follows the same steps as tryToSavePhoto, except that a failure neither stops a burst nor
   * sends a thumbnail error action.
   */
  private void tryToSaveDng(StorageState storageState, final PhotoData photoData) {
    if (!storageState.canSaveMedia) {
      // The DNG won't be saved, but its memory block still has to be released
      cleanBlock(photoData.block);
      return;
    }
    Single.fromCallable(() -> {

      PhotoSettingsValues.StorageValues storageLocation =
          settingsStore.getValueOf(Settings.StoragePosition.class);

      boolean isStorageOk =
          storageController.hasEnoughSpace(storageLocation, state().rootUriPermission);
      if (!isStorageOk) {
        throw new NotEnoughSpaceException("There isn't enough space to save the DNG");
      }

      return storageController.saveDng(photoData, state().externalCameraRequest, storageLocation,
          state().rootUriPermission);
    })
        .doFinally(() -> cleanBlock(photoData.block))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(mediaStoreData -> {
              dispatcher.dispatchOnUi(new MediaSavedAction(MediaType.PHOTO, mediaStoreData));
            }, e -> {
              Timber.e("Error trying to save the DNG: %s", e);
              if (e instanceof NotEnoughSpaceException) {
                PhotoSettingsValues.StorageValues storageLocation =
                    settingsStore.getValueOf(Settings.StoragePosition.class);

                boolean hasEnoughStorage =
                    storageController.isExternalTarget(storageLocation, state().rootUriPermission);
                if (!hasEnoughStorage) {
                  dispatcher.dispatchOnUi(new ReachedInternalStorageOutOfSpaceAction());
                } else {
                  dispatcher.dispatchOnUi(new ReachedExternalStorageOutOfSpaceAction());
                }
              } else {
                dispatcher.dispatchOnUi(new OnErrorStoringMediaAction(e));
              }
            }
        );
  }

  private void tryToSaveVideo(StorageState storageState, final File tmpVideoFile,
      Location location, final Size size, final long duration) {

    // A video is silently skipped when media cannot be saved or there is no temp file. No space
    // check is made before saving.
    if (!storageState.canSaveMedia) return;
    if (tmpVideoFile == null) return;

    Single.fromCallable(() -> storageController.saveFile(tmpVideoFile, state().externalCameraRequest,
        location, size, duration))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(mediaSaveResult -> {
          // RefreshStorageStatusAction follows MediaSavedAction so the status returns to IDLE
          // after a successful save.
          dispatcher.dispatchOnUi(new MediaSavedAction(MediaType.VIDEO, mediaSaveResult));
          dispatcher.dispatchOnUi(new RefreshStorageStatusAction());
        }, e -> {
          Timber.e("Error trying to save the video: %s", e);
          dispatcher.dispatchOnUi(new OnErrorStoringMediaAction(e));
        });
  }

  private void cleanBlock(MemoryBlock memoryBlock) {
    // The isReleased check keeps a block that was already released elsewhere from being released a
    // second time.
    if (!memoryBlock.isReleased()) {
      memoryBlock.release();
    }
  }

  /**
   * Does nothing when media cannot be saved. Otherwise the record is built on the io scheduler
   * from the given state's permission and secure mode, and only the MediaLoadedAction handler
   * stores it.
   */
  private void refreshMediaStoreInformation(StorageState storageState) {
    if (!storageState.canSaveMedia) return;
    Single.fromCallable(() -> storageController.createRecordForUri(storageState.rootUriPermission,
        storageState.secureMode))
        .subscribeOn(Schedulers.io())
        .subscribe(mediaStoreData -> dispatcher.dispatchOnUi(new MediaLoadedAction(mediaStoreData)));
  }

  private static final class StorageContentObserver extends ContentObserver {

    /**
     * The weak reference keeps the registered observer from holding the store reachable; once the
     * store is collected, changes are ignored.
     */
    private final WeakReference<StorageStore> storeRef;

    StorageContentObserver(StorageStore store) {
      // With no Handler, onChange runs on whatever thread delivers the notification, so the action
      // is sent through dispatchOnUi.
      super(null);
      this.storeRef = new WeakReference<>(store);
    }

    @Override public void onChange(final boolean selfChange) {
      // Notifications caused by this observer's own changes are ignored.
      if (selfChange) return;

      StorageStore store = storeRef.get();
      if (null != store) {
        // Each change reports current external-storage access, and the MediaStoreChangedAction
        // handler compares it with the stored sdPresent.
        store.dispatcher.dispatchOnUi(new MediaStoreChangedAction
            (store.storageController.canAccessExternalStorage()));
      }
    }
  }

  public long getInternalStorageAvailableSpaceForVideo() {
    // Delegates to the controller's reserve of free space.
    return this.storageController.getFreeSpaceReserve();
  }

  public File getTemporalVideoFolder() {
    if (!tmpVideosFolder.exists()) {
      // Recreates the folder if it was deleted after construction, and logs whether mkdirs
      // succeeded.
      Timber.d("Recreating the temporal video folder succeeded? " + tmpVideosFolder.mkdirs());
    }
    return tmpVideosFolder;
  }

  /**
   * Binding methods map each interface to its implementation: most return their argument, while
   * the Lazy ones defer creation until get is first called. StorageCoordinatorFactory calls
   * bindCoordinator.
   */
  public static class StorageModule {

    static StorageController bindStorageController(
        Lazy<StorageControllerImpl> storageControllerImplProvider) {
      return storageControllerImplProvider.get();
    }

    static FolderProvider bindRemovableStorage(Lazy<FolderProvider.RemovableStorageImpl> policy) {
      return policy.get();
    }

    static StorageWriter bindCoordinator(ExifWriter storageCoordinator) {
      return storageCoordinator;
    }

    static FileStorage bindInfo(StorageInfoImpl storageInfo) {
      return storageInfo;
    }

    static MediaStoreRecorder bindFileIndex(
        StorageFileIndexImpl storageFileIndex) {
      return storageFileIndex;
    }

    static SdStorageController bindRepository(DocumentStorage sdRepository) {
      return sdRepository;
    }

    static Store<?> bindStore(StorageStore store) {
      return store;
    }

    static ThumbnailService bindThumbnailService(ProcessingItemStore thumbnailServiceImpl) {
      return thumbnailServiceImpl;
    }
  }
}

/*
 * Keeps placeholder MediaStore image rows for photos that are still being processed, and ties each
 * row to a thumbnail in the shared ProcessingMediaRegistry. addThumbnail inserts a pending row
 * under DCIM/Camera or the SD card camera folder, then registers the bitmap, mirrored if needed,
 * under the new row id. buildUri later rewrites that row with the final file's metadata and drops
 * the registry entry. removeThumbnail and clearAll delete the row and the registry entry together.
 * The ids passed in are MediaStore image row ids, used both as the registry key and to build the
 * content URI.
 */
package com.bq.camera3.photos;

import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.MediaColumns;
import android.util.Pair;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

import dagger.Lazy;

import com.google.android.apps.photos.api.ProcessingMetadataQuery.ProgressStatus;

import com.bq.camera3.camera.hardware.CameraState;
import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.rotation.RotationState;
import com.bq.camera3.camera.rotation.RotationStore;
import com.bq.camera3.camera.rotation.RotationUtil;
import com.bq.camera3.camera.settings.Settings;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.settings.settingsvalues.PhotoSettingsValues;
import com.bq.camera3.camera.storage.SdStorageController;
import com.bq.camera3.camera.storage.StorageStore;
import com.bq.camera3.util.BitmapUtils;
import com.bq.camera3.util.SchedulerProvider;

import java.io.File;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import timber.log.Timber;

public class ProcessingItemStore implements ThumbnailService {
  /**
   * Public DCIM/Camera folder used for placeholder paths when the SD card is not selected or
   * cannot be used.
   */
  private static final File cameraDirectory =
      Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + "/Camera");
  private static final int jpegQuality = PhotoSettingsValues.JpegQualityValues.LOW.getQuality();

  private final Context context;
  private final CameraStore cameraStore;
  private final SettingsStore settingsStore;
  private final RotationStore rotationStore;
  /**
   * Resolved only inside insertPendingImage; the factory wraps it with DoubleCheck.lazy, so the
   * first get() creates the store and later calls return the same one.
   */
  private final Lazy<StorageStore> storageStoreProvider;
  private final SdStorageController storageLocator;
  private final SchedulerProvider processingQueue;

  ProcessingItemStore(
      Application application,
      CameraStore cameraStore,
      RotationStore rotationStore,
      SettingsStore settingsStore,
      Lazy<StorageStore> storageStoreProvider,
      SdStorageController storageLocator,
      SchedulerProvider processingQueue) {
    this.cameraStore = cameraStore;
    this.settingsStore = settingsStore;
    this.rotationStore = rotationStore;
    this.storageStoreProvider = storageStoreProvider;
    this.storageLocator = storageLocator;
    this.processingQueue = processingQueue;
    // Only the application context is kept, and every content resolver call in this class goes
    // through it.
    this.context = application.getApplicationContext();
  }

  @Override
  public void addThumbnail(Bitmap bitmap, long imageToken) {
    // An IllegalStateException or NullPointerException from the camera capability or rotation
    // lookups is logged at debug level, and no thumbnail is stored.
    try {
      RotationUtil.rotate(
          cameraStore.getCurrentCapabilities().isFrontFacing(),
          ((RotationState) rotationStore.state()).deviceRotation,
          cameraStore.getCurrentCapabilities().getSensorOrientation());
      // No scheduler is set, so the chain runs synchronously on the caller's thread, and the
      // thumbnail is saved only if the camera status is OPENED at this moment.
      Single.just(new Pair<>(bitmap, imageToken))
          .filter(
              bitmapToken -> isCameraOpened(bitmapToken))
          .filter(bitmapToken -> Objects.nonNull(bitmapToken))
          .subscribe(
              result -> {
                saveThumbnail(result);
              });
    } catch (IllegalStateException | NullPointerException exception) {
      Timber.d(exception, "Error generating the processing thumbnail");
    }
  }

  /**
   * The pair is not read; the result depends only on the current camera state.
   */
  private boolean isCameraOpened(Pair<Bitmap, Long> pair) {
    return ((CameraState) cameraStore.state()).status
        == CameraState.CameraStatus.OPENED;
  }

  private void saveThumbnail(Pair<Bitmap, Long> result) {
    // The placeholder row is inserted first because its MediaStore id becomes the registry key,
    // and buildUri and removeThumbnail later find the item by that id.
    long mediaStoreId = ContentUris.parseId(insertPendingImage());
    Bitmap finalBmp;
    // The bitmap is mirrored only for a front camera with mirror mode off; with mirror mode on, or
    // with a back camera, the captured bitmap is stored as is.
    finalBmp = ((Boolean)(settingsStore.getValueOf(Settings.MirrorMode.class)))
                    || (!cameraStore.getCurrentCapabilities().isFrontFacing()) ? result.first
                    : BitmapUtils.mirrorBitmap(result.first);
    // The entry starts with INDETERMINATE progress and keeps the caller's image token alongside
    // the bitmap.
    ProcessingMediaRegistry.getInstance()
        .addItem(mediaStoreId, result.second,
                 finalBmp,
                 ProgressStatus.INDETERMINATE);
  }

  private Uri insertPendingImage() {
    String path = null;
    // The SD card folder is used only when canSaveToExternal passes; if the folder cannot be got
    // or created, path stays null and the row is inserted without a file path.
    if (canSaveToExternal(
        settingsStore.getValueOf(Settings.StoragePosition.class),
        storageStoreProvider.get().state().rootUriPermission)) {
      Uri directoryUri = storageLocator.getOrCreateCameraFolder(storageStoreProvider.get().state().rootUriPermission);
      if (directoryUri != null) {
        String folder = storageLocator.toStoragePath(directoryUri);
        // The name is a random UUID with no extension, so no two placeholders share a DATA path.
        path = folder + "/" + UUID.randomUUID().toString();
      }
    } else {
      path = new File(cameraDirectory, UUID.randomUUID().toString()).toString();
    }

    ContentValues contentValues = new ContentValues();
    contentValues.put(MediaStore.MediaColumns.DATA, path);
    contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
    // Media type 0 is stored for now; buildUri overwrites it with the media type its caller
    // passes.
    contentValues.put(MediaStore.Files.FileColumns.MEDIA_TYPE, 0);
    // DATE_TAKEN is in milliseconds while DATE_MODIFIED is in seconds, e.g. 1234567 ms becomes
    // 1234 s.
    contentValues.put(MediaStore.MediaColumns.DATE_TAKEN, System.currentTimeMillis());
    contentValues.put(
        MediaStore.MediaColumns.DATE_MODIFIED,
        TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()));
    Uri uri = context.getContentResolver().insert(Images.Media.EXTERNAL_CONTENT_URI,
                                                  contentValues);
    // Observers of the new row's URI are notified so they can pick up the placeholder.
    context.getContentResolver().notifyChange(uri, null);
    Timber.d("[Photos] Notify processing item insert: %s", uri);
    return uri;
  }

  @Override
  public Uri buildUri(
      long mediaStoreId, String path, int mediaType, String mimeType) {
    Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                         mediaStoreId);
    File file = new File(path);
    ContentValues values = new ContentValues();
    values.put(MediaColumns.DATA, file.getAbsolutePath());
    // index is the position of the last dot in the name, so TITLE drops the extension, e.g.
    // IMG_1.jpg gives index 5 and title IMG_1.
    int index = file.getName().lastIndexOf('.');
    values.put(MediaColumns.DISPLAY_NAME, file.getName());
    values.put(MediaColumns.TITLE, file.getName().substring(0, index));
    values.put(MediaStore.Files.FileColumns.MEDIA_TYPE, mediaType);
    values.put(MediaColumns.MIME_TYPE, mimeType);
    // File.length and File.lastModified return 0 if the file does not exist yet.
    values.put(MediaColumns.SIZE, file.length());
    values.put(MediaColumns.DATE_MODIFIED,
               TimeUnit.MILLISECONDS.toSeconds(file.lastModified()));
    // The old placeholder path is read first because the update matches on DATA when the
    // placeholder has a path, and on the id otherwise.
    String currentFileName = queryDataPath(context, uri);
    if (currentFileName != null) {
      context.getContentResolver()
          .update(Images.Media.EXTERNAL_CONTENT_URI, values,
                  MediaStore.MediaColumns.DATA + "=?", new String[] {currentFileName});
    } else {
      context.getContentResolver().update(uri, values, null, null);
    }
    // The registry removal is posted to the main thread, so it may run after this method has
    // returned and after the notifyChange below.
    Completable.fromCallable(() -> removeItem(mediaStoreId))
        .subscribeOn(AndroidSchedulers.mainThread())
        .subscribe();
    context.getContentResolver().notifyChange(uri, null);
    Timber.d("[Photos] Notify processing item update: %s", uri);
    return uri;
  }

  /**
   * Returns null only because Completable.fromCallable needs a Callable; the value is ignored.
   */
  private static Object removeItem(long mediaStoreId) {
    ProcessingMediaRegistry.getInstance().removeItem(mediaStoreId);
    return null;
  }

  @Override
  public Long findTimestamp(long mediaStoreId) {
    // Delegates to the registry lookup, passing the MediaStore id as given; the registry decides
    // what the returned Long holds.
    return ProcessingMediaRegistry.getInstance()
        .findMediaStoreIdByTimestamp(mediaStoreId);
  }

  @Override
  public void clearAll() {
    // Each pass removes the current first item from both the registry and MediaStore, so the loop
    // ends only because removeThumbnail shrinks the registry by one entry each time.
    while (!ProcessingMediaRegistry.getInstance()
        .getItems().values()
        .isEmpty()) {
      removeThumbnail(getFirstProcessingItem().getMediaStoreId());
    }
  }

  @Override
  public void removeThumbnail(long mediaStoreId) {
    ProcessingMediaRegistry.getInstance().removeItem(mediaStoreId);
    Uri uri =
        ContentUris.withAppendedId(Images.Media.EXTERNAL_CONTENT_URI, mediaStoreId);
    // Deletes the placeholder row by id after its registry entry has been removed.
    context.getContentResolver().delete(uri, null, null);
  }

  @Override
  public ProcessingMediaRegistry.ProcessingMediaItem getFirstProcessingItem() {
    ProcessingMediaRegistry.ProcessingMediaItem item = null;
    // Returns null when the registry is empty; otherwise returns the item keyed by the registry's
    // first id.
    if (!ProcessingMediaRegistry.getInstance().getItems().isEmpty()) {
      long mediaStoreId = ProcessingMediaRegistry.getInstance().getFirstMediaStoreId();
      item = ProcessingMediaRegistry.getInstance().getItems().get(mediaStoreId);
    }
    return item;
  }

  /**
   * Reads the DATA path of the row at uri; the finally block closes the cursor even when the
   * column lookup throws.
   */
  private String queryDataPath(Context context, Uri uri) {
    Cursor cursor = null;
    try {
      String[] projection = {MediaStore.MediaColumns.DATA};
      cursor = context.getContentResolver().query(uri, projection, null, null, null);
      int column = cursor.getColumnIndexOrThrow(MediaColumns.DATA);
      cursor.moveToFirst();
      return cursor.getString(column);
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  private boolean canSaveToExternal(PhotoSettingsValues.StorageValues selectedStorage, Uri sdUriPermission) {
    // All three must hold: external storage selected, persisted SD access, and a non-null root
    // permission URI.
    return selectedStorage.equals(PhotoSettingsValues.StorageValues.EXTERNAL)
        && storageLocator.hasPersistedAccess()
        && sdUriPermission != null;
  }
}

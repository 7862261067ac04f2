/*
 * Returns captured media to the app that launched the activity, but only when IntentParser finds a
 * capture request in the launching intent. The plugin waits for the first saved item that carries
 * capture info, then copies on an IO thread. Items in PHOTO_AUTO mode go through movePhoto and
 * every other mode through moveVideo. Each path sets the activity result and finishes on the UI
 * thread, dismissing the progress dialog; any exception cancels instead.
 */
package com.bq.camera3.camera.external;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import com.bq.camera3.camera.hardware.session.output.CameraMode;
import com.bq.camera3.camera.storage.MediaSaveResult;
import com.bq.camera3.camera.storage.StorageState;
import com.bq.camera3.camera.storage.StorageStore;
import com.bq.camera3.common.SimplePlugin;
import com.bq.camera3.util.BitmapUtils;
import com.bq.camera3.util.ByteUtils;
import com.bq.camera3.util.IntentParser;
import com.infinix.bqcamera.R;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

/** A plugin that moves captured files to the provided destination of an external intent call. */
public class ExternalAppsPlugin extends SimplePlugin {
  private final StorageStore storageStore;
  /**
   * Taken from the activity in onCreate; the move methods use it to open the caller's destination
   * URI.
   */
  private ContentResolver contentResolver;
  /**
   * Written by showCopyFeedback and read by the finishing runnables, all on the UI thread.
   * runOnUiThread from a background thread queues in order, so the show request precedes any
   * dismiss.
   */
  private ProgressDialog progressDialog;

  /** Constructs a new plugin. */
  public ExternalAppsPlugin(StorageStore storageStore) {
    this.storageStore = storageStore;
  }

  @Override
  public void onCreate(Activity activity, Bundle savedInstanceState) {
    super.onCreate(activity, savedInstanceState);
    contentResolver = activity.getContentResolver();

    if (IntentParser.parseCaptureIntent(activity.getIntent()) != null) {
      // Only the first item of each save result is checked. take(1) ends the stream after the
      // first item with capture info, so at most one file is returned per launch, and observeOn
      // keeps the copy off the main thread.
      track(
          storageStore
              .flowable()
              .filter((Predicate<StorageState>) it -> it.mediaStoreData != null)
              .map((Function<StorageState, MediaSaveResult>) it -> it.mediaStoreData)
              .filter((Predicate<MediaSaveResult>) it -> it.items.size() > 0)
              .map((Function<MediaSaveResult, MediaSaveResult.MediaStoreItem>) it -> it.items.get(0))
              .filter((Predicate<MediaSaveResult.MediaStoreItem>) it -> it.captureInfo != null)
              .take(1L)
              .observeOn(Schedulers.io())
              .subscribe(
                  (Consumer<MediaSaveResult.MediaStoreItem>) item -> {
                    activity.runOnUiThread(this::showCopyFeedback);

                    try {
                      if (item.captureInfo.outputMode == CameraMode.PHOTO_AUTO) {
                        movePhoto(item);
                      } else {
                        moveVideo(item);
                      }
                    } catch (Exception e) {
                      // Any failure in the move, including an IOException from the copy, returns
                      // RESULT_CANCELED to the caller.
                      timber.log.Timber.w(e, "Failed to move item");
                      activity.runOnUiThread(
                          () -> {
                            activity.setResult(Activity.RESULT_CANCELED);
                            activity.finish();
                          });
                    }
                  }));
    }
  }

  private void movePhoto(MediaSaveResult.MediaStoreItem result) throws IOException {
    if (result.captureInfo != null) {
      if (result.captureInfo.destinationUri != null) {
        OutputStream outputStream =
            contentResolver.openOutputStream(result.captureInfo.destinationUri);
        ByteUtils.copyStream(new FileInputStream(result.localPath), outputStream);

        activity.setResult(Activity.RESULT_OK);
      } else {
        // Without a destination URI the caller gets the image inline as a Bitmap in the "data"
        // extra. The Bitmap is decoded by BitmapUtils.decodeSampledBitmap with 50 * 1024 = 51200
        // as its size argument, rather than by copying the file bytes.
        Bitmap bitmap = BitmapUtils.decodeSampledBitmap(result.localPath, 50 * 1024);
        activity.setResult(
            Activity.RESULT_OK, new Intent("inline-data").putExtra("data", bitmap));
      }

      activity.runOnUiThread(
          () -> {
            if (progressDialog != null) {
              progressDialog.dismiss();
            }
            activity.finish();
          });
    }
  }

  private void moveVideo(MediaSaveResult.MediaStoreItem result) throws IOException {
    if (result.captureInfo != null) {
      Intent intent = new Intent();

      if (result.captureInfo.destinationUri != null) {
        OutputStream outputStream =
            contentResolver.openOutputStream(result.captureInfo.destinationUri);
        ByteUtils.copyStream(new FileInputStream(result.localPath), outputStream);

        intent.setData(result.captureInfo.destinationUri);
      } else {
        intent.setData(result.mediaStoreUri);
        // The caller gets the media store URI instead of a copy, and this flag grants it read
        // access to that URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      }

      activity.setResult(Activity.RESULT_OK, intent);

      activity.runOnUiThread(
          () -> {
            if (progressDialog != null) {
              progressDialog.dismiss();
            }
            activity.finish();
          });
    }
  }

  private void showCopyFeedback() {
    // Must run on the UI thread, hence the runOnUiThread call in the subscriber. It cannot be
    // cancelled by back or outside touch, so it stays up until a move path dismisses it.
    progressDialog = new ProgressDialog(activity);
    progressDialog.setMessage(activity.getString(R.string.external_apps_copying));
    progressDialog.setIndeterminate(true);
    progressDialog.setCancelable(false);
    progressDialog.setCanceledOnTouchOutside(false);
    progressDialog.show();
  }
}

/*
 * Dagger factory for the PhotoCaptureSession binding. It passes the SnapshotCapture from its
 * provider through bindings.asPhotoOutput. checkNotNull throws a NullPointerException with the
 * given message if the binding returns null, so get() never yields null.
 */
package com.bq.camera3.camera.hardware.session.output.video;

import com.bq.camera3.camera.hardware.session.output.photo.PhotoCaptureSession;
import com.bq.camera3.camera.hardware.session.output.photo.snapshot.SnapshotCapture;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings("all")
public final class VideoModulePhotoFactory implements Factory<PhotoCaptureSession> {
  private final VideoStore.Bindings bindings;

  private final Provider<SnapshotCapture> snapshotOutputProvider;

  public VideoModulePhotoFactory(VideoStore.Bindings bindings,
      Provider<SnapshotCapture> snapshotOutputProvider) {
    // Checked only when assertions are enabled.
    assert bindings != null;
    this.bindings = bindings;
    assert snapshotOutputProvider != null;
    this.snapshotOutputProvider = snapshotOutputProvider;
  }

  @Override
  public PhotoCaptureSession get() {
    return provide();
  }

  public PhotoCaptureSession provide() {
    // The SnapshotCapture provider is queried each time provide runs.
    return Preconditions.checkNotNull(bindings.asPhotoOutput(snapshotOutputProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<PhotoCaptureSession> create(VideoStore.Bindings bindings,
      Provider<SnapshotCapture> snapshotOutputProvider) {
    return new VideoModulePhotoFactory(bindings, snapshotOutputProvider);
  }
}

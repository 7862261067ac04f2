package com.bq.camera3;

import android.os.Environment;
import android.os.storage.StorageManager;

import java.io.File;
import java.util.UUID;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowStorageManager;

/**
 * Stand-in for the device's storage service (Robolectric's has no volumes to answer with): every
 * path is on the primary volume, whose allocatable space is what the host's disk has free under
 * the emulated external storage, unless a test fills the device with {@link #setAllocatableBytes}.
 */
@Implements(StorageManager.class)
public class StorageManagerStandIn extends ShadowStorageManager {

  private static volatile long allocatableBytes = -1;
  /** The app of the test that filled the device (Robolectric calls no resetter of this shadow). */
  private static volatile Object filledApp;

  /** Leaves only the given number of bytes free on the device, until the next test. */
  public static void setAllocatableBytes(long bytes) {
    allocatableBytes = bytes;
    filledApp = RuntimeEnvironment.getApplication();
  }

  @Implementation
  protected UUID getUuidForPath(File path) {
    return StorageManager.UUID_DEFAULT;
  }

  @Implementation
  protected long getAllocatableBytes(UUID storageUuid) {
    return allocatableBytes >= 0 && filledApp == RuntimeEnvironment.getApplication()
        ? allocatableBytes : Environment.getExternalStorageDirectory().getUsableSpace();
  }

  @Resetter
  public static void reset() {
    ShadowStorageManager.reset();
    allocatableBytes = -1;
  }
}

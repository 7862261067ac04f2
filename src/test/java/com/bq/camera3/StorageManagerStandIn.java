/*
 * Robolectric shadow of StorageManager that answers with one primary volume and, once a test asks,
 * a removable one too. Static fields hold what tests control: allocatableBytes overrides the space
 * getAllocatableBytes reports, sdCard is appended to the volume list, and filledApp ties the
 * override to the application of the test that set it. insertSdCard also registers StatFs numbers
 * for the card's path and installs a documents provider over the host folder. reset clears the
 * card and the override.
 */
package com.bq.camera3;

import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowStorageManager;
import org.robolectric.shadows.StorageVolumeBuilder;

/**
 * Stand-in for the device's storage service (Robolectric's has no volumes to answer with): every
 * path is on the primary volume, whose allocatable space is what the host's disk has free under
 * the emulated external storage, unless a test fills the device with {@link #setAllocatableBytes}.
 * When a test inserts an SD card ({@link #insertSdCard}), a removable volume is listed too, kept
 * in a folder on the host, with that folder's free space, and its documents are served.
 */
@Implements(StorageManager.class)
public class StorageManagerStandIn extends ShadowStorageManager {

  /**
   * -1 means no override; any value of 0 or more is what getAllocatableBytes reports while the
   * same app runs.
   */
  private static volatile long allocatableBytes = -1;
  /**
   * Null while no card is inserted; getStorageVolumes then lists only the primary volume.
   */
  private static volatile StorageVolume sdCard;
  /** The app of the test that filled the device (Robolectric calls no resetter of this shadow). */
  private static volatile Object filledApp;

  /** Inserts a removable volume with the given UUID and returns the host folder that holds it. */
  public static File insertSdCard(String uuid) throws IOException {
    // A host temporary folder holds the card's files, so the card's space is that of the host disk
    // under it.
    File folder = Files.createTempDirectory("sdcard").toFile();
    // The device-side path /storage/<uuid>; StatFs queries on it get the numbers registered below.
    File path = new File("/storage/" + uuid);
    // A mounted, removable volume whose id is "public:" plus the UUID and whose filesystem UUID is
    // the same UUID.
    sdCard = new StorageVolumeBuilder("public:" + uuid, path, "SD card", Process.myUserHandle(),
        Environment.MEDIA_MOUNTED).setIsRemovable(true).setFsUuid(uuid).build();
    // ShadowStatFs takes block counts, so each byte figure is divided by BLOCK_SIZE and any
    // partial block is dropped.
    ShadowStatFs.registerStats(path, (int) (folder.getTotalSpace() / ShadowStatFs.BLOCK_SIZE),
        (int) (folder.getFreeSpace() / ShadowStatFs.BLOCK_SIZE),
        (int) (folder.getUsableSpace() / ShadowStatFs.BLOCK_SIZE));
    // Files under this UUID are then served from the host folder.
    DocumentsProviderStandIn.install(uuid, folder);
    return folder;
  }

  @Implementation
  protected List<StorageVolume> getStorageVolumes() {
    // A new list is built from the parent's answer before the card is added.
    List<StorageVolume> volumes = new ArrayList<>(super.getStorageVolumes());
    if (sdCard != null) {
      volumes.add(sdCard);
    }
    return volumes;
  }

  /** Leaves only the given number of bytes free on the device, until {@link #reset}. */
  public static void setAllocatableBytes(long bytes) {
    allocatableBytes = bytes;
    // Recording the current app lets a later test, which runs with a new app, see the host's space
    // again even if reset was not called.
    filledApp = RuntimeEnvironment.getApplication();
  }

  @Implementation
  protected UUID getUuidForPath(File path) {
    // Every path, the card's included, maps to the default UUID, so space queries always go to the
    // primary volume.
    return StorageManager.UUID_DEFAULT;
  }

  @Implementation
  protected long getAllocatableBytes(UUID storageUuid) {
    // For example, after setAllocatableBytes(250L * 1024 * 1024) in this test, 262144000 is
    // returned; after setAllocatableBytes(-1), or under another test's app, the host's usable
    // space under the external storage directory is returned.
    return allocatableBytes >= 0 && filledApp == RuntimeEnvironment.getApplication()
        ? allocatableBytes : Environment.getExternalStorageDirectory().getUsableSpace();
  }

  @Resetter
  public static void reset() {
    // The parent's state is cleared first, then this class's card and override; filledApp stays,
    // as the app check already covers it.
    ShadowStorageManager.reset();
    allocatableBytes = -1;
    sdCard = null;
  }
}

/*
 * Finds a removable storage volume through the Android StorageManager, then exposes its UUID and
 * an intent asking for access to its DCIM directory. findRemovableVolume must run and return true
 * before createAccessIntent, because the chosen volume is only set there.
 */
package com.bq.camera3.camera.storage;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import java.util.List;

/**
 * Provides access to user folders.
 */

public interface FolderProvider {

    boolean findRemovableVolume();

    Intent createAccessIntent();
    String getVolumeUuid();

    class RemovableStorageImpl implements FolderProvider {
        StorageVolume volume;
        StorageManager storageManager;

        public RemovableStorageImpl(Application appContext) {
            storageManager = appContext.getSystemService(StorageManager.class);
        }

        @Override
        public boolean findRemovableVolume() {
            List<StorageVolume> volumes = storageManager.getStorageVolumes();
            for (StorageVolume storageVolume : volumes) {
                // Takes the first removable volume whose state is neither ejecting nor unmounted;
                // any other state is accepted. A later call that finds nothing keeps the volume
                // chosen before.
                if (storageVolume.isRemovable()
                        && !storageVolume.getState().equals(Environment.MEDIA_EJECTING)
                        && !storageVolume.getState().equals(Environment.MEDIA_UNMOUNTED)) {
                    volume = storageVolume;
                    return true;
                }
            }
            return false;
        }

        @Override
        public String getVolumeUuid() {
            // Returns an empty string rather than null while no volume has been found.
            return volume != null ? volume.getUuid() : "";
        }

        @Override
        public Intent createAccessIntent() {
            return volume.createAccessIntent(Environment.DIRECTORY_DCIM);
        }
    }

}

/*
 * Mutable snapshot of storage status shared by the storage code: saving status, whether media can
 * be saved, secure mode, the latest save result, any external capture request, SD presence and the
 * granted root URI. The copy constructor lets a caller derive a new state from an old one and then
 * change fields.
 */
package com.bq.camera3.camera.storage;

import android.net.Uri;

import com.bq.camera3.camera.external.ExternalCameraRequest;

import java.util.ArrayList;

public class StorageState {
    /**
     * OUT_OF_SPACE_SD is kept separate from OUT_OF_SPACE so the SD card can be reported apart from
     * internal storage.
     */
    public enum Status {IDLE, SAVING, OUT_OF_SPACE, OUT_OF_SPACE_SD, ERROR}

    public Status status;
    public boolean canSaveMedia;
    public boolean secureMode;
    public MediaSaveResult mediaStoreData;
    public ExternalCameraRequest externalCameraRequest;
    public boolean sdPresent;
    public Uri rootUriPermission;

    /**
     * A new state is IDLE with an empty result list, and its booleans are false and its references
     * null by default.
     */
    public StorageState() {
        this.status = Status.IDLE;
        this.mediaStoreData = new MediaSaveResult(new ArrayList<>());
    }

    /**
     * The copy is shallow: mediaStoreData, externalCameraRequest and rootUriPermission are shared
     * with the source state, not duplicated.
     */
    public StorageState(StorageState state) {
        this.status = state.status;
        this.canSaveMedia = state.canSaveMedia;
        this.secureMode = state.secureMode;
        this.mediaStoreData = state.mediaStoreData;
        this.externalCameraRequest = state.externalCameraRequest;
        this.sdPresent = state.sdPresent;
        this.rootUriPermission = state.rootUriPermission;

    }

    /**
     * Lists every field, status last.
     */
    @Override
    public String toString() {
        return "StorageState{"
                + "canSaveMedia=" + canSaveMedia
                + ", secureMode=" + secureMode
                + ", mediaStoreData=" + mediaStoreData
                + ", externalCameraRequest=" + externalCameraRequest
                + ", rootUriPermission=" + rootUriPermission
                + ", isSdPresent=" + sdPresent
                + ", status=" + status
                + "}";
    }
}

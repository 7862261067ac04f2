/*
 * Contract for file work on user-granted document storage through content URIs. It covers checking
 * and releasing persisted access and building the permission intent. It also finds or creates the
 * camera folder, opens output streams for photos, and copies, renames, deletes and maps files to
 * storage paths.
 */
package com.bq.camera3.camera.storage;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.util.Pair;

import java.io.FileNotFoundException;
import java.io.OutputStream;

public interface SdStorageController {

    Uri getOrCreateCameraFolder(Uri storageUri);

    boolean hasPersistedAccess();

    Uri getPersistedRootUri();

    Intent getPermissionIntent();

    Uri copyFileToUri(String parentId, Uri parentUri, String filename);

    String toStoragePath(Uri imageUri);

    boolean deleteFile(Uri mFileUri, String newName) throws FileNotFoundException;

    boolean renameFile(Uri mCurrentPhotoFileUri, String toFolder, String newName);

    void releaseAllPermissions();

    Pair<OutputStream, MediaStoreData> createOutputStream(
            PhotoData photoStorageInfo,
            Uri externalDirectoryUri,
            String filename, String mimeType);

}

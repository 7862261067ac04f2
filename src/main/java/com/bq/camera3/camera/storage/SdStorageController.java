package com.bq.camera3.camera.storage;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.util.Pair;

import java.io.FileNotFoundException;
import java.io.OutputStream;

public interface SdStorageController {

    Uri toTreeUri(Uri storageUri);

    boolean isAvailable();

    Uri getRootUri();

    Intent createIntent();

    Uri createDocument(String parentId, Uri parentUri, String filename);

    String getDisplayName(Uri imageUri);

    /**
     * Throws FileNotFoundException instead of returning false when the document is missing.
     */
    boolean renameDocument(Uri mFileUri, String newName) throws FileNotFoundException;

    boolean moveDocument(Uri mCurrentPhotoFileUri, String toFolder, String newName);

    void release();

    /**
     * Returns a stream paired with its MediaStoreData, like FileStorage.openPhotoStream.
     */
    Pair<OutputStream, MediaStoreData> openDocumentStream(
            PhotoData photoStorageInfo,
            Uri externalDirectoryUri,
            String filename, String mimeType);

}

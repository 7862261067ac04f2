/*
 * Reaches a removable volume through the Storage Access Framework. It checks the first persisted
 * URI grant against the volume the folder provider reports, and finds or creates a "Camera"
 * directory under the granted tree. Inside that folder it creates, opens, renames, deletes and
 * copies documents. Every file operation first resolves the folder through
 * getOrCreateCameraFolder, so a missing folder is created on demand. toStoragePath maps document
 * URIs to /storage/ paths, which go into the MediaStoreData handed back to callers. Permission
 * state lives in the content resolver, and the class keeps no mutable fields of its own.
 */
package com.bq.camera3.camera.storage;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.support.v4.provider.DocumentFile;
import android.support.v4.util.Pair;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import timber.log.Timber;

public class DocumentStorage implements SdStorageController {

    /**
     * getOrCreateCameraFolder reads these by index: 0 is the display name, 1 the MIME type and 2
     * the document ID, so reordering the array breaks those reads.
     */
    private static final String[] DOCUMENT_PROJECTION = new String[] {
            DocumentsContract.Document.COLUMN_DISPLAY_NAME,
            DocumentsContract.Document.COLUMN_MIME_TYPE,
            DocumentsContract.Document.COLUMN_DOCUMENT_ID
    };
    private static final SimpleDateFormat DATE_FORMAT =
            new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.getDefault());

    private final FolderProvider folderProvider;
    private final ContentResolver contentResolver;
    private final Context appContext;

    public DocumentStorage(FolderProvider folderProvider, Application application) {
        this.folderProvider = folderProvider;
        contentResolver = application.getContentResolver();
        appContext = application.getApplicationContext();
    }

    @Override
    public Intent getPermissionIntent() {
        return folderProvider.createAccessIntent();
    }

    @Override
    public boolean hasPersistedAccess() {
        // Access is judged by whether the folder provider finds the removable volume, not by
        // inspecting the persisted grants themselves.
        return folderProvider.findRemovableVolume();
    }

    @Override
    public Uri getPersistedRootUri() {
        List<UriPermission> persistedUris = contentResolver.getPersistedUriPermissions();
        // Only the first persisted grant is examined; with no grants the method returns null.
        if (persistedUris.size() != 0 && persistedUris.size() > 0) {
            UriPermission uriPermission = persistedUris.get(0);
            // The grant's last path segment minus ":DCIM" must equal the volume UUID, e.g.
            // "ABCD-1234:DCIM" becomes "ABCD-1234" and matches a volume with that UUID.
            if (stripDcimPrefix(uriPermission.getUri().getLastPathSegment())
                    .equals(folderProvider.getVolumeUuid())) {
                return getOrCreateCameraFolder(uriPermission.getUri());
            }
            // When the grant belongs to another volume, every persisted grant is released and null
            // is returned, so later calls find no grant at all.
            releaseAllPermissions();
        }
        return null;
    }


    /**
     * Removes every ":DCIM" occurrence, not only a leading one; a segment without it comes back
     * unchanged.
     */
    private String stripDcimPrefix(String rawUriPath) {
        return rawUriPath.replace(":DCIM", "");
    }

    @Override
    public void releaseAllPermissions() {
        List<UriPermission> persistedUris = contentResolver.getPersistedUriPermissions();
        if (persistedUris.size() != 0) {
            for (int i = 0; i < persistedUris.size(); i++) {
                UriPermission uriPermission = persistedUris.get(i);
                // Both read and write modes are released for each grant.
                int takeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION |
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
                contentResolver.releasePersistableUriPermission(uriPermission.getUri(), takeFlags);
            }
        }
    }

    @Override
    public Uri getOrCreateCameraFolder(Uri uri) {
        // Lists the children of the tree's root document and looks for a directory named exactly
        // "Camera"; a file with that name does not count.
        String docId = DocumentsContract.getTreeDocumentId(uri);
        Uri childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(uri, docId);
        Cursor c = contentResolver.query(childrenUri, DOCUMENT_PROJECTION, null, null, null);
        while (c != null && c.moveToNext()) {
            final String documentName = c.getString(0);
            final String mime = c.getString(1);
            final String documentId = c.getString(2);
            final boolean isDirectory = mime.equals(DocumentsContract.Document.MIME_TYPE_DIR);

            // The first match wins, and the cursor is closed here because the early return skips
            // the close below.
            if (isDirectory && "Camera".equals(documentName)) {
                c.close();
                return DocumentsContract.buildDocumentUriUsingTree(childrenUri, documentId);
            }
        }
        // Reached when nothing matched or the query returned null; a "Camera" directory is then
        // created, and a creation failure yields null.
        if (c != null) c.close();
        try {
            return DocumentsContract.createDocument(contentResolver, childrenUri,
                    DocumentsContract.Document.MIME_TYPE_DIR, "Camera");
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    @Override
    public Pair<OutputStream, MediaStoreData> createOutputStream(PhotoData photoData,
            Uri uri, String extension, String mime) {
        // The file name comes from the capture's timestamp data plus the given extension.
        String generatedName = TimestampFormatter.buildPhotoFileName(extension, photoData);

        // The uri argument is the tree root, and the new document is created inside its Camera
        // folder.
        Uri rootRoot = getOrCreateCameraFolder(uri);
        Uri fileUri = null;
        if (rootRoot!= null) {
            try {
                // If creation fails, fileUri stays null and the method logs the generated name and
                // returns null below.
                fileUri = DocumentsContract.createDocument(contentResolver, rootRoot, mime, generatedName);
            } catch (FileNotFoundException e) {
                // Noop
            }
        }

        if (fileUri != null) {
            try {
                DocumentFile fileDocument = DocumentFile.fromSingleUri(appContext, fileUri);
                // Size starts at 0; saveJpeg and saveDng in StorageControllerImpl fill it in after
                // the bytes are written.
                MediaStoreData mediaStoreData = new MediaStoreData(fileDocument.getName(),
                        toStoragePath(fileUri), photoData.captureInfo.generationTimestamp, 0, fileUri);
                // The caller owns the returned stream and is responsible for closing it.
                return new Pair<>(contentResolver.openOutputStream(fileUri),
                        mediaStoreData);
            } catch (FileNotFoundException e) {
                Timber.d(e, "File not found");
                return null;
            }
        } else {
            Timber.e("Couldn't create file %s", generatedName);
            return null;
        }
    }

    @Override
    public String toStoragePath(Uri fileUri) {
        // Every colon becomes a slash, e.g. a last segment "ABCD-1234:DCIM/Camera/IMG.jpg" maps to
        // "/storage/ABCD-1234/DCIM/Camera/IMG.jpg".
        return "/storage/" + fileUri.getLastPathSegment().replace(":", "/");
    }

    @Override
    public boolean deleteFile(Uri rootUri, String fileName) throws FileNotFoundException {

        boolean result = false;
        Uri cameraFolderUri = getOrCreateCameraFolder(rootUri);
        DocumentFile folder = DocumentFile.fromTreeUri(appContext, cameraFolderUri);

        // Only subdirectories of the Camera folder are searched, not its direct children; the
        // first subdirectory holding fileName is used, and the method returns false when none
        // does.
        for (DocumentFile doc : folder.listFiles()) {
            if (doc.isDirectory()) {
                DocumentFile foundItem = doc.findFile(fileName);
                if (foundItem != null) {
                    result = DocumentsContract.deleteDocument(appContext.getContentResolver(), foundItem.getUri());
                    break;
                }
            }
        }
        return result;
    }

    @Override
    public boolean renameFile(Uri rootUri, String fileName, String newName) {

        boolean result = false;

        Uri cameraFolderUri = getOrCreateCameraFolder(rootUri);
        DocumentFile folder = DocumentFile.fromTreeUri(appContext, cameraFolderUri);
        // Uses the same search as deleteFile: the file is looked up only inside subdirectories of
        // the Camera folder, and the result is renameTo's outcome.
        for (DocumentFile doc : folder.listFiles()) {
            if (doc.isDirectory()) {
                DocumentFile foundItem = doc.findFile(fileName);
                if (foundItem != null) {
                    result = foundItem.renameTo(newName);
                    break;
                }
            }
        }

        return result;
    }

    @Override
    public Uri copyFileToUri(String selectedPath, Uri rootUri, String saveAsFileName) {

        // Create document and get target outputStream
        Uri cameraFolderUri = getOrCreateCameraFolder(rootUri);
        Uri newFileUri;
        OutputStream outputStream;
        InputStream in;

        try {
            // The document is always created with MIME type image/jpeg, whatever saveAsFileName
            // ends with.
            newFileUri = DocumentsContract.createDocument(
                    appContext.getContentResolver(),
                    cameraFolderUri,
                    "image/jpeg", saveAsFileName);
            outputStream = appContext.getContentResolver().openOutputStream(newFileUri);
            in = new FileInputStream(selectedPath);

            // Copies in 1024-byte chunks until read returns -1 at end of file.
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1){
                outputStream.write(buf, 0, len);
            }
            in.close();
            outputStream.flush();
            outputStream.close();

        } catch (Exception e) {
            // Any exception, including a null Camera folder URI or a failed create, turns the
            // result into null.
            Timber.d(e, "Error copying the file to the sd card");
            newFileUri = null;
        }
        return newFileUri;
    }
}

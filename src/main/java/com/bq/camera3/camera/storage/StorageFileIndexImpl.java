/*
 * Keeps an in-memory list of the camera's photos and videos in step with the Android Media Store.
 * query reads image and video rows under the internal camera folder, plus an optional second
 * folder, into a MediaSaveResult. addItem puts newly saved files at the front of that cached
 * result, and indexPhoto and indexVideo insert new rows through the content resolver. The first
 * query fixes queryTime, which later full loads use as their lower date bound until reset clears
 * it. currentData stays null until query or reset runs, so addItem needs one of them first.
 */
package com.bq.camera3.camera.storage;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Size;

import com.bq.camera3.camera.external.ExternalCameraRequest;
import com.bq.camera3.camera.storage.MediaSaveResult.MediaStoreItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import timber.log.Timber;

public class StorageFileIndexImpl implements MediaStoreRecorder {
    private  Context appContext;

    /**
     * -1 means unset. query replaces it with the current wall-clock time in milliseconds on its
     * first call after construction or reset.
     */
    private long queryTime = -1;
    /**
     * Last snapshot handed out, shared by query, reset, addItem and getData.
     */
    private MediaSaveResult currentData;
    private ContentResolver resolver;

    public StorageFileIndexImpl(Application application) {
        this.appContext = application.getApplicationContext();
        resolver = application.getContentResolver();
    }

    @Override
    public MediaSaveResult query(String folderName, boolean isFullLoad) {
        // A full load takes every matching row added at or after queryTime; with queryTime
        // 12,345,000 ms the filter becomes date_added >= 12345. A partial load ignores the date
        // and takes the 10 newest rows. Both replace currentData rather than merge into it.
        if (queryTime < 0) {
            queryTime = System.currentTimeMillis();
        }

        Cursor cursor ;
        if (isFullLoad) {
            cursor = queryMedia(folderName, queryTime, -1);
            currentData = readItems(cursor);
        } else {
            cursor = queryMedia(folderName, 0, 10);
            currentData = readItems(cursor);
            Timber.d("Content resolver query returned: %d items", currentData.items.size());
        }
        return currentData;
    }

    @Override
    public MediaSaveResult reset() {
        // Clears the fixed query time so the next query captures a new one, and starts the cache
        // as an empty result.
        queryTime = -1;
        currentData = new MediaSaveResult(Collections.<MediaStoreItem>emptyList());
        return currentData;
    }


    private Cursor queryMedia(String folderName, long startTime, int blockSize) {
        long t = System.currentTimeMillis();

        // Projection columns follow MediaColumn declaration order, which is what lets readItems
        // read each column by its enum index.
        String[] projection = new String[MediaColumn.values().length];
        for (int i = 0; i < projection.length; i++) {
            projection[i] = MediaColumn.values()[i].name;
        }

        // date_added is stored in seconds, so the millisecond start time is divided by 1000; a
        // start of 0 gives date_added >= 0, which matches every row.
        final String filterTime = "date_added >= " + startTime / 1000;
        String filterInternalFolder = null;
        String filterExternalFolder = null;

        // Media Store type 1 is image and 3 is video, the same two cases uriFor maps to URIs.
        String filterMediaType = MediaColumn.MEDIA_TYPE.name + " = 1" + " OR "
                + MediaColumn.MEDIA_TYPE.name + " = 3";

        // Folder paths are bound as selection arguments
        List<String> selectionArgs = new ArrayList<>();
        filterInternalFolder = MediaColumn.PATH.name + " LIKE ?";
        // The internal folder argument always comes first and the external one follows only when
        // folderName is given, so the arguments line up with the order of the ? placeholders. The
        // trailing "/%" matches files in the folder and in its subfolders.
        selectionArgs.add(StorageStore.INTERNAL_CAMERA_FOLDER.getPath() + "/%");
        if(folderName != null){
            filterExternalFolder = MediaColumn.PATH.name + " LIKE ?";
            selectionArgs.add(folderName + "/%");
        }

        String filterLimit = "";
        // A block size of zero or less leaves the limit off, which is how a full load asks for
        // every row.
        if (blockSize > 0) {
            filterLimit = "LIMIT " + blockSize;
        }

        // The selection takes the form "date_added >= T AND (internal OR external) AND (type = 1
        // OR type = 3)". The parentheses keep each OR group from binding with the ANDs around it.
        StringBuilder filterBuilder = new StringBuilder();
        filterBuilder.append(filterTime);
        filterBuilder.append(" AND (");


        filterBuilder.append(filterInternalFolder);
        if (filterExternalFolder != null) {
            filterBuilder.append(" OR ");
            filterBuilder.append(filterExternalFolder);
        }
        filterBuilder.append(")");

        //filter only by media type
        filterBuilder.append(" AND (");
        filterBuilder.append(filterMediaType);
        filterBuilder.append(" )");

        // The limit reaches the query only by being appended to the sort order, giving for example
        // "date_added DESC, _id DESC LIMIT 10". The returned cursor may be null, which readItems
        // handles.
        Cursor cursor = resolver.query(MediaStore.Files.getContentUri("external"),
                projection,
                filterBuilder.toString(),
                selectionArgs.toArray(new String[0]),
                "date_added DESC, " + MediaColumn.ID.name + " DESC " + filterLimit);

        t = System.currentTimeMillis() - t;
        Timber.d("Query for photos completed in %d ms", t);

        return cursor;
    }

    /**
     * Shared counter used only while MediaColumn constants are created, giving them indices 0 to 5
     * in declaration order.
     */
    private static int columnIndex = 0;

    /**
     * Column description
     */
    public enum MediaColumn {
        ID("_id", columnIndex++),
        PATH("_data", columnIndex++),
        TITLE("title", columnIndex++),
        MEDIA_TYPE("media_type", columnIndex++),
        DATE_TAKEN("datetaken", columnIndex++),
        DATE_MODIFIED("date_modified", columnIndex++);

        /**
         * name is the Media Store column; index is its position in the query projection.
         */
        public final String name;
        public final int index;

        MediaColumn(String name, int index) {
            this.name = name;
            this.index = index;
        }

    }

    /**
     * Generates a list of items from cursor data, using the Media Store query.
     *
     * @param cursor item cursor from Media Store
     * @return the item list
     */
    private MediaSaveResult readItems(Cursor cursor) {
        final List<MediaStoreItem> items = new ArrayList<>();
        // A null cursor yields an empty result instead of failing.
        if (cursor == null) return new MediaSaveResult(items);
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(MediaColumn.PATH.index);
                int mediaType = cursor.getInt(MediaColumn.MEDIA_TYPE.index);
                long datetaken = cursor.getLong(MediaColumn.DATE_TAKEN.index);
                long modifiedDate = cursor.getLong(MediaColumn.DATE_MODIFIED.index);
                int id = cursor.getInt(MediaColumn.ID.index);
                Uri mediaStoreUri = uriFor(id, mediaType);
                // Rows whose media type is neither image nor video get no URI and are skipped.
                if (mediaStoreUri == null) {
                    continue;
                }
                // Rows read from the store carry no external request; only items recorded through
                // addItem can have one.
                MediaStoreItem item = new MediaStoreItem(
                        id,
                        path,
                        mediaStoreUri,
                        datetaken,
                        modifiedDate,
                        null);
                items.add(item);
            }
        } finally {
            // Runs in finally, so the cursor is closed even if reading a row throws.
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        return new MediaSaveResult(items);

    }

    @Override
    public MediaSaveResult addItem(long id, String localPath, Uri mediaStoreUri,
                                long dateTaken, final long modifiedDate, ExternalCameraRequest request) {
        // modifiedDate arrives in milliseconds and is stored in whole seconds, the unit readItems
        // gets from date_modified; for example 1,234,567 ms becomes 1234.
        final long modifiedTime = (long) Math.floor(modifiedDate / 1000.0);
        MediaStoreItem item = new MediaStoreItem(
                id,
                localPath,
                mediaStoreUri,
                dateTaken,
                modifiedTime,
                request);

        // Relies on currentData from an earlier query or reset; the new item goes to the front of
        // a copied list.
        currentData = currentData.withItem(item);
        return currentData;
    }

    @Override
    public MediaSaveResult getData() {
        // Returns null if neither query nor reset has run yet.
        return currentData;
    }

    @Override
    public Uri indexPhoto(PhotoData photoStorageInfo, MediaStoreData photoFileInfo, String mimeType) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, photoFileInfo.path);
        values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, photoFileInfo.name);

        values.put(MediaStore.Images.Media.DATE_TAKEN, photoFileInfo.photoDate);
        // The size is whatever MediaStoreData holds, and openPhotoStream builds it with 0.
        values.put(MediaStore.Images.Media.SIZE, photoFileInfo.size);

        int width = photoStorageInfo.photoSize.getWidth();
        int height = photoStorageInfo.photoSize.getHeight();
        int orientation = photoStorageInfo.captureInfo.rotation;

        // A 4000x3000 photo with rotation 0 or 180 is stored as width 3000 and height 4000, while
        // 90 or 270 keeps 4000x3000.
        if (orientation == 0 || orientation == 180) {
            // swap width and height for 0 and 180 degree rotations
            int tmp = width;
            width = height;
            height = tmp;
        }

        values.put(MediaStore.Images.Media.WIDTH, width);
        values.put(MediaStore.Images.Media.HEIGHT, height);

        Location location = photoStorageInfo.captureInfo.location;
        // Latitude and longitude are added only when the capture has a location.
        if (location != null) {
            values.put(MediaStore.Images.Media.LATITUDE, location.getLatitude());
            values.put(MediaStore.Images.Media.LONGITUDE, location.getLongitude());
        }

        // Returns the new row's content URI, or null if the resolver does not insert it.
        Uri insertedUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Timber.d("Indexed MediaStore photo: %s", values);

        return insertedUri;
    }

    @Override
    public Uri indexVideo(File videoTargetFile,
                          final Location location,
                          Size resolution, long duration) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.VideoColumns.TITLE, videoTargetFile.getName());
        values.put(MediaStore.Video.VideoColumns.MIME_TYPE, "video/mp4");
        // DATE_TAKEN is the time of indexing in milliseconds, not a time read from the file.
        values.put(MediaStore.Video.VideoColumns.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Video.Media.DATA, videoTargetFile.getAbsolutePath());

        values.put(MediaStore.Video.VideoColumns.WIDTH, resolution.getWidth());
        values.put(MediaStore.Video.VideoColumns.HEIGHT, resolution.getHeight());
        values.put(MediaStore.Video.VideoColumns.DURATION, duration);

        if (location != null) {
            values.put(MediaStore.Video.VideoColumns.LATITUDE, location.getLatitude());
            values.put(MediaStore.Video.VideoColumns.LONGITUDE, location.getLongitude());
        }

        // The MIME type is always video/mp4, and width, height and duration are stored as passed.
        return resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    //----------------------------------------------------------------------------------------------
    // Helpers.
    //----------------------------------------------------------------------------------------------
    private static Uri uriFor(long id, int mediaType) {
        // Maps the Media Store type to its content collection and appends the id, so image id 42
        // becomes the images URI ending in /42. Any other type returns null.
        Uri baseUri;
        switch (mediaType) {
            case 1: // image
                baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                break;
            case 3: // video
                baseUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                break;
            default:
                return null;
        }
        return ContentUris.withAppendedId(baseUri, id);
    }
}

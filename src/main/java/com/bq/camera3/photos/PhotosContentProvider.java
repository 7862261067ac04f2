/*
 * Reports four things to callers that pass verifyCaller: the special type of a photo, the
 * attributes describing a type, the progress of items still being processed, and a JPEG thumbnail
 * of such an item. Requests are routed by the UriMatcher built in attachInfo. Progress and
 * thumbnails come from the shared ProcessingMediaRegistry. A photo's type is read from
 * SpecialTypeDatabase and, on a miss, parsed from the image's Exif UserComment and saved back to
 * that database.
 */
package com.bq.camera3.photos;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.media.ExifInterface;
import android.text.TextUtils;

import com.bq.camera3.util.BitmapUtils;
import com.google.android.apps.photos.api.PhotosOemApi;
import com.google.android.apps.photos.api.signature.TrustedPartners;
import com.infinix.bqcamera.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Map.Entry;
import timber.log.Timber;

/**
 * A content provider that delegates to {@link ProcessingMediaRegistry} for media with ongoing processing operations.
 */
public class PhotosContentProvider extends ContentProvider {

  /**
   * Match codes returned by uriMatcher; each is bound to one path pattern in attachInfo and
   * selects a branch in query, delete or openFile.
   */
  private static final int TYPE = 1;
  private static final int SPECIAL_TYPE_ATTRIBUTES = 2;
  private static final int IMAGE_BADGE = 3;
  private static final int IMAGE_INTERACT = 4;
  private static final int IMAGE_DIALOG = 5;
  private static final int IMAGE_ID = 6;
  private static final int PROCESSING_STATUS = 7;
  private static final int SPECIFIC_PROCESSING_STATUS = 8;

  /**
   * These three fields are built in attachInfo, which the platform calls before onCreate, so they
   * are set before any request reaches the provider.
   */
  private UriMatcher uriMatcher;
  private TrustedPartners callerVerifier;
  private String authority;

  @Override public void attachInfo(final Context context, final ProviderInfo info) {
    super.attachInfo(context, info);
    final HashSet<String> trustedCertificatesList = new HashSet<>(
        Arrays.asList(context.getResources().getStringArray(R.array.trusted_certificates)));
    callerVerifier = new TrustedPartners(context, trustedCertificatesList);
    authority = info.authority;

    // setup UriMatcher
    uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    // In these patterns '*' matches any single path segment and '#' only a numeric one, so
    // icon/abc/badge falls through to NO_MATCH.
    uriMatcher.addURI(authority, "type/*", TYPE);
    uriMatcher.addURI(authority, "data/*", SPECIAL_TYPE_ATTRIBUTES);

    uriMatcher.addURI(authority, "icon/#/badge", IMAGE_BADGE);
    uriMatcher.addURI(authority, "icon/#/interact", IMAGE_INTERACT);
    uriMatcher.addURI(authority, "icon/#/dialog", IMAGE_DIALOG);
    uriMatcher.addURI(authority, "delete/#", IMAGE_ID);

    uriMatcher.addURI(authority, "processing", PROCESSING_STATUS);
    uriMatcher.addURI(authority, "processing/#", SPECIFIC_PROCESSING_STATUS);
  }

  @Override public Bundle call(String method, String arg, Bundle extras) {
    verifyCaller();
    // Only the version method is handled here, answering 4; any other method name falls through to
    // the base implementation.
    if (TextUtils.equals("version", method)) {
      Bundle response = new Bundle();
      response.putInt("version", 4);
      return response;
    }
    return super.call(method, arg, extras);
  }

  @Override public boolean onCreate() {
    return true;
  }

  @Override public String getType(Uri uri) {
    throw new UnsupportedOperationException();
  }

  @Override public Uri insert(Uri uri, ContentValues values) {
    // No inserts.
    throw new UnsupportedOperationException();
  }

  @Override public int delete(Uri uri, String selection, String[] selectionArgs) {
    verifyCaller();
    int code = uriMatcher.match(uri);
    switch (code) {
      case IMAGE_ID:
        return 1;
      default:
        throw new UnsupportedOperationException("Unknown uri: " + uri);
    }
  }

  @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    throw new UnsupportedOperationException();
  }

  @Override public Cursor query(Uri uri, String[] columns, String arg2, String[] arg3, String arg4) {
    verifyCaller();
    // For processing/#, ContentUris.parseId reads the numeric last segment, so processing/42 gives
    // 42 and a cursor limited to that item, while bare processing lists every registered item.
    switch (uriMatcher.match(uri)) {
      case TYPE:
        return querySpecialType(uri);
      case SPECIAL_TYPE_ATTRIBUTES:
        return querySpecialTypeColumns(uri, columns);
      case PROCESSING_STATUS:
        return queryProcessingStatus(null);
      case SPECIFIC_PROCESSING_STATUS:
        return queryProcessingStatus(ContentUris.parseId(uri));
      default:
        throw new IllegalArgumentException("Unrecognized uri: " + uri);
    }
  }

  private Cursor querySpecialType(Uri uri) {
    verifyCaller();
    long mediaStoreId = PhotosOemApi.getMediaStoreIdFromQueryTypeUri(uri);
    // Media that is still being processed has no type reported here
    if (ProcessingMediaRegistry.getInstance().containsItem(mediaStoreId)) {
      return null;
    }

    SpecialType specialType = findSpecialType(mediaStoreId);
    MatrixCursor cursor = new MatrixCursor(new String[]{"special_type_id"});
    // NONE and UNKNOWN produce a cursor with the special_type_id column but zero rows; any other
    // type gives one row holding its name.
    if (specialType != SpecialType.NONE && specialType != SpecialType.UNKNOWN) {
      cursor.addRow(new Object[]{specialType.name()});
    }
    return cursor;
  }

  private Cursor querySpecialTypeColumns(Uri uri, String[] projection) {
    verifyCaller();
    SpecialType specialType = SpecialType.valueOf(PhotosOemApi.getSpecialTypeIdFromQueryDataUri(uri));
    // The result has exactly the caller's projection columns, in their order, in a single row; idx
    // keeps each value aligned with its column, and unrecognised column names get null.
    MatrixCursor cursor = new MatrixCursor(projection);
    Object[] values = new Object[projection.length];
    int idx = 0;
    for (String column : projection) {
      switch (column) {
        case "special_type_name":
          values[idx] = getContext().getString(specialType.nameResourceId);
          break;
        case "special_type_description":
          values[idx] = getContext().getString(specialType.descriptionResourceId);
          break;
        case "special_type_icon_uri":
          values[idx] =
              new Uri.Builder().scheme("content").authority(authority).appendPath("icon").appendPath(String.valueOf(specialType.iconResourceId));
          break;
        case "interact_activity_class_name":
          values[idx] = specialType.getInteractActivityName();
          break;
        case "interact_activity_package_name":
          values[idx] = getContext().getPackageName();
          break;
        case "edit_activity_class_name":
          values[idx] = specialType.getEditActivityName();
          break;
        case "edit_activity_package_name":
          values[idx] = getContext().getPackageName();
          break;
        case "launch_activity_class_name":
          values[idx] = specialType.getLaunchActivityName();
          break;
        case "launch_activity_package_name":
          values[idx] = getContext().getPackageName();
          break;
        case "configuration":
          values[idx] = specialType.getConfiguration().name();
          break;
        default:
          values[idx] = null;
      }
      idx++;
    }
    cursor.addRow(values);
    return cursor;
  }

  private Cursor queryProcessingStatus(Long mediaStoreId) {
    boolean allProcessingStates = (mediaStoreId == null);
    MatrixCursor cursor =
        new MatrixCursor(new String[]{"media_store_id", "progress_status", "progress_percentage"});
    Map<Long, ProcessingMediaRegistry.ProcessingMediaItem> items = ProcessingMediaRegistry.getInstance().getItems();
    // Iterating a Collections.synchronizedMap needs the map's own lock held; without it, a
    // concurrent addItem or removeItem in the registry could break the loop.
    synchronized (items) {
      for (Entry<Long, ProcessingMediaRegistry.ProcessingMediaItem> entry : items.entrySet()) {
        // allProcessingStates short-circuits first, so the Long id is unboxed for this comparison
        // only when it is non-null.
        if (allProcessingStates || entry.getValue().getMediaStoreId() == mediaStoreId) {
          final ProcessingMediaRegistry.ProcessingMediaItem value = entry.getValue();
          cursor.addRow(new Object[]{value.getMediaStoreId(), value.getProgressStatus(), value.getProgressPercentage()});
        }
      }
    }
    // Positions the cursor before the first row, so a caller's first moveToNext lands on row 0.
    cursor.moveToPosition(-1);
    return cursor;
  }

  @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
    verifyCaller();

    // Only support read mode, not write
    if (!"r".equals(mode)) {
      throw new IllegalArgumentException("Unsupported mode: " + mode);
    }

    int code = uriMatcher.match(uri);
    ParcelFileDescriptor pfd;
    switch (code) {
      case IMAGE_BADGE:
        pfd = null;
        break;
      case IMAGE_INTERACT:
        pfd = null;
        break;
      case IMAGE_DIALOG:
        pfd = null;
        break;
      // processing/# serves the in-progress item's thumbnail by its numeric id; any other uri
      // without an openFile branch, such as the type, data or delete uris, is rejected.
      case SPECIFIC_PROCESSING_STATUS:
        pfd = openThumbnail(ContentUris.parseId(uri));
        break;
      default:
        throw new IllegalArgumentException("Unrecognized format: " + uri);
    }
    return pfd;
  }

  // Only callers accepted by the trusted certificates verifier may use this provider.
  private void verifyCaller() {
    // getCallingPackage names the app making the current request; any package TrustedPartners does
    // not accept is refused with a bare SecurityException.
    if (!callerVerifier.isTrustedApplication(getCallingPackage())) {
      throw new SecurityException();
    }
  }

  /**
   * Two-level lookup: the type_uri table in SpecialTypeDatabase is checked first, and only on a
   * miss is the image's Exif read, which also stores a recognised type back into that table.
   */
  private SpecialType findSpecialType(long mediaStoreId) {
    try (Cursor cursor = SpecialTypeDatabase.getInstance(getContext()).getReadableDatabase()
        .query("type_uri", SpecialTypeDatabase.PROJECTION_COLUMNS, "media_store_id = ?", new String[]{String.valueOf(mediaStoreId)}, null, null,
            null)) {
      if (cursor.moveToFirst()) {
        return SpecialType.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("special_type_id")));
      }
      return readSpecialTypeFromExif(getContext(), mediaStoreId);
    }
  }

  public ParcelFileDescriptor openThumbnail(long mediaStoreId) throws FileNotFoundException {
    Map<Long, ProcessingMediaRegistry.ProcessingMediaItem> map = ProcessingMediaRegistry.getInstance().getItems();
    ProcessingMediaRegistry.ProcessingMediaItem processingMediaItem = map.get(mediaStoreId);
    if (processingMediaItem == null) {
      throw new FileNotFoundException("Media not found: " + mediaStoreId);
    }
    Bitmap bitmap = processingMediaItem.getBitmap();
    // The bitmap is compressed as JPEG at quality 50 through BitmapUtils.compressToPipe, and the
    // descriptor it returns goes straight to the caller.
    ParcelFileDescriptor parcelFileDescriptor = BitmapUtils.compressToPipe(bitmap, Bitmap.CompressFormat.JPEG, 50);
    return parcelFileDescriptor;
  }

  public SpecialType readSpecialTypeFromExif(Context context, long mediaStoreId) {
    // The image's uri is the external images content uri plus '/' plus the id, so id 42 gives a
    // uri ending in /42.
    Uri uri = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + mediaStoreId);
    try (InputStream exif = context.getContentResolver().openInputStream(uri)) {
      // If openInputStream yields null, or the comment is unrecognised, the method falls through
      // to NONE without touching the database.
      if (exif != null) {
        SpecialType parsed = parseSpecialType(new ExifInterface(exif).getAttribute("UserComment"));
        if (parsed != SpecialType.NONE) {
          SpecialTypeDatabase.getInstance(context).saveSpecialType(mediaStoreId, parsed.name());
          return parsed;
        }
      }
    } catch (IOException e) {
      // Read failures, including a missing file or an unreadable Exif block, are logged at verbose
      // level and reported as NONE.
      Timber.v(e, "Error trying to extract Exif data for the ContentProvider");
    }
    return SpecialType.NONE;
  }

  private SpecialType parseSpecialType(String userComment) {
    if (userComment == null) { // Avoid NPE.
      return SpecialType.NONE;
    }
    // The type tag sits between the first space and the first underscore, so 'Cam HDR_1' gives
    // start 4, end 7 and the tag HDR; with no space, indexOf gives -1 and start becomes 0.
    int start = userComment.indexOf(' ') + 1;
    int end = userComment.indexOf('_');
    // No underscore gives end -1, and an underscore before the first space also puts end before
    // start; both cases are treated as untyped.
    if (end < start) {
      return SpecialType.NONE;
    }
    String specialType = userComment.substring(start, end);
    // Several tags share one type: the three HDR variants map to HDR_TYPE, and DBOK and SBOK both
    // map to PORTRAIT_TYPE; any other text is NONE.
    switch (specialType) {
      case "HDR":
      case "HDR+":
      case "HDRA":
        return SpecialType.HDR_TYPE;
      case "PS":
        return SpecialType.PHOTOSOLID_TYPE;
      case "DBOK":
      case "SBOK":
        return SpecialType.PORTRAIT_TYPE;
      default:
        return SpecialType.NONE;
    }
  }
}

/*
 * Backs the media authority in Robolectric tests with one in-memory SQLite table that every media
 * URI maps onto. install registers a single provider for the authority. Each insert, query, update
 * or delete first calls db, which creates the table on first use and widens it with any column the
 * call names. The call then runs against the files table with a WHERE that where builds from the
 * URI's media type and trailing id. openFile reuses query to read a row's _data path and opens
 * that file. All tables share the one database, so a row inserted through images is also visible
 * through files.
 */
package com.bq.camera3;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * Stand-in for the device's media provider as an app with legacy storage sees it (Robolectric's
 * refuses the _data column, as scoped storage does): one table of files, rows keep the columns the
 * app gives, with the path in _data, the media type of the table inserted into (images, video;
 * files keep the app's) and the
 * time added; queries, updates and deletes work on it by id or selection, and a row's file opens
 * for reading.
 */
public class MediaProviderStandIn extends ContentProvider {

  /**
   * Created on first use by db, not in onCreate, so it is null until then and every access goes
   * through db.
   */
  private SQLiteDatabase db;
  /**
   * Columns the table has so far; db's add on this set decides which ALTER TABLE statements run,
   * so each column is added at most once.
   */
  private final Set<String> columns = new HashSet<>();

  /** The host's part: the device's media provider answers for the media authority. */
  static void install() {
    MediaProviderStandIn provider = new MediaProviderStandIn();
    ProviderInfo info = new ProviderInfo();
    info.authority = MediaStore.AUTHORITY;
    // attachInfo binds the application context and authority to the provider and calls onCreate
    // before the resolver is told to route the authority here.
    provider.attachInfo(RuntimeEnvironment.getApplication(), info);
    ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, provider);
  }

  @Override
  public boolean onCreate() {
    return true;
  }

  /**
   * Synchronized so the table is created once and column additions from different threads don't
   * interleave. SQLiteDatabase.create(null) opens an in-memory database, so rows live as long as
   * this provider object. For a null projection or a delete, callers pass an empty list.
   */
  private synchronized SQLiteDatabase db(Iterable<String> used) {
    if (db == null) {
      db = SQLiteDatabase.create(null);
      db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
          + " media_type INTEGER, date_added INTEGER)");
      columns.addAll(Arrays.asList("_id", "_data", "media_type", "date_added"));
    }
    // A column the app names that the table lacks is added, as the provider's full schema has it.
    for (String column : used) {
      // Set.add returns false for a known column, so only new names reach ALTER TABLE. A column is
      // added without a type, so SQLite keeps each value with the type it is given.
      if (columns.add(column)) {
        db.execSQL("ALTER TABLE files ADD COLUMN " + column);
      }
    }
    return db;
  }

  /**
   * Any path segment images gives the image type, or else any video segment gives the video type.
   * -1 marks the files table or any other path, and callers test for a negative value. Example:
   * .../external/images/media/5 gives the image type.
   */
  private static int mediaType(Uri uri) {
    List<String> path = uri.getPathSegments();
    if (path.contains("images")) {
      return MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
    }
    return path.contains("video") ? MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO : -1;
  }

  /** The selection the URI implies (its id, its media type) joined to the one given. */
  private static String where(Uri uri, String selection, List<String> args) {
    // Terms are ANDed as the caller's selection, then media_type, then _id. Their values are
    // appended after the caller's args, so the ? placeholders line up. Example: images/media/7
    // with selection "_data = ?" and arg "/a.jpg" gives "(_data = ?) AND media_type = ? AND _id =
    // ?" with args [/a.jpg, image type, 7]. With no terms the result is null, which matches every
    // row.
    List<String> terms = new ArrayList<>();
    if (selection != null && !selection.isEmpty()) {
      terms.add("(" + selection + ")");
    }
    if (mediaType(uri) >= 0) {
      terms.add("media_type = ?");
      args.add(String.valueOf(mediaType(uri)));
    }
    String last = uri.getLastPathSegment();
    // A numeric last segment is a row id. A table URI ends in a word such as media, so it adds no
    // id term.
    if (last != null && last.matches("\\d+")) {
      terms.add("_id = ?");
      args.add(last);
    }
    return terms.isEmpty() ? null : String.join(" AND ", terms);
  }

  private static List<String> argsOf(String[] selectionArgs) {
    // Always a fresh mutable list, since where appends the URI's values to it.
    return selectionArgs == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(selectionArgs));
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    // Works on a copy, so the media_type and date_added puts don't change the caller's
    // ContentValues.
    ContentValues row = new ContentValues(values);
    // A row inserted through the images or video table is of that type, whatever the app says.
    if (mediaType(uri) >= 0) {
      row.put("media_type", mediaType(uri));
    }
    if (!row.containsKey("date_added")) {
      // date_added is in seconds, hence the division of the millisecond clock.
      row.put("date_added", System.currentTimeMillis() / 1000);
    }
    // The key set includes media_type and date_added, so db adds any other column the app sets
    // before inserting. An insert failure gives -1 and a null URI. Otherwise the id is appended to
    // the insert URI, so an images insert returns an images row URI.
    long id = db(row.keySet()).insert("files", null, row);
    return id < 0 ? null : ContentUris.withAppendedId(uri, id);
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
      String sortOrder) {
    List<String> args = argsOf(selectionArgs);
    String where = where(uri, selection, args);
    // Projection columns are added first, so a query for a column no row has set yet returns nulls
    // rather than failing.
    return db(projection == null ? new ArrayList<>() : Arrays.asList(projection))
        .query("files", projection, where, args.toArray(new String[0]), null, null, sortOrder);
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    List<String> args = argsOf(selectionArgs);
    String where = where(uri, selection, args);
    // The URI's type and id terms limit which rows change. The values' keys are added as columns
    // first, and the number of changed rows is returned.
    return db(values.keySet()).update("files", values, where, args.toArray(new String[0]));
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    List<String> args = argsOf(selectionArgs);
    String where = where(uri, selection, args);
    // Delete names no columns. A bare files URI with no selection gives a null where, which
    // deletes every row.
    return db(new ArrayList<>()).delete("files", where, args.toArray(new String[0]));
  }

  /** A row's file, opened for reading as the media provider opens it for its readers. */
  @Override
  public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
    // Only a row's URI names a file: a table's (ExifInterface asks the files table for a file's
    // original format) opens none.
    if (uri.getLastPathSegment() == null || !uri.getLastPathSegment().matches("\\d+")) {
      throw new FileNotFoundException("No file for " + uri);
    }
    // Goes through this provider's own query, so the URI's type and id terms apply. When no row
    // matches or _data is null it throws FileNotFoundException. The file opens read-only whatever
    // mode is asked, and ParcelFileDescriptor.open throws FileNotFoundException itself for a
    // missing path.
    try (Cursor cursor = query(uri, new String[] {"_data"}, null, null, null)) {
      if (!cursor.moveToFirst() || cursor.getString(0) == null) {
        throw new FileNotFoundException("No file for " + uri);
      }
      return ParcelFileDescriptor.open(new File(cursor.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
    }
  }

  @Override
  public String getType(Uri uri) {
    // No MIME type is reported for any URI.
    return null;
  }
}

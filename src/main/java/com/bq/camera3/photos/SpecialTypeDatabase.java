/*
 * Keeps a small SQLite table that maps a MediaStore id to a special type id string, opened through
 * one shared helper. getInstance lazily creates the helper, and saveSpecialType writes through
 * that shared instance, so getInstance must have been called before saving.
 */
package com.bq.camera3.photos;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import timber.log.Timber;

public class SpecialTypeDatabase extends SQLiteOpenHelper {
  private static final String DATABASE_NAME = "special_type_db";
  private static final String TABLE_NAME = "type_uri";
  private static final int DATABASE_VERSION = 1;

  /**
   * volatile lets the double-checked locking in getInstance see a fully built helper from any
   * thread.
   */
  private static volatile SpecialTypeDatabase instance;

  static interface Columns {
    String ID = "media_store_id";
    String TYPE = "special_type_id";
  }

  /**
   * Query projection that returns only the special type column.
   */
  static final String[] PROJECTION_COLUMNS = {Columns.TYPE};

  SpecialTypeDatabase(Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
  }

  public static SpecialTypeDatabase getInstance(Context context) {
    if (instance == null) {
      synchronized (SpecialTypeDatabase.class) {
        if (instance == null) {
          instance = new SpecialTypeDatabase(context);
        }
      }
    }
    return instance;
  }


  @Override
  public void onCreate(SQLiteDatabase db) {
    // media_store_id is the INTEGER PRIMARY KEY, so each MediaStore id has at most one row.
    db.execSQL("CREATE TABLE "
        + TABLE_NAME
        + " ("
        + Columns.ID
        + " INTEGER PRIMARY KEY, "
        + Columns.TYPE
        + " TEXT NOT NULL)");
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // There is only one version. So upgrade should not be called anytime.
    db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
    onCreate(db);
  }

  void saveSpecialType(long id, String specialTypeId) {
    Timber.d("[Photos] Update special type database for: " + id
          + " with type " + specialTypeId);
      SQLiteDatabase SQLiteDatabase = instance.getReadableDatabase();
      ContentValues contentValues = new ContentValues();
      contentValues.put(Columns.ID, id);
      contentValues.put(Columns.TYPE, specialTypeId);
      // replace inserts, or overwrites on a key conflict, so saving id 42 with a new type replaces
      // its old type.
      SQLiteDatabase.replace(TABLE_NAME, "", contentValues);
    }
}

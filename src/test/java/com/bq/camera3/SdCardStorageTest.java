/*
 * Inserts an SD card through StorageManagerStandIn, then works through the storage list in
 * settings. Choosing the card starts an access request. Cancelling it leaves no root URI and keeps
 * internal storage. Returning a persistable tree URI for the card's DCIM folder makes the next
 * photo land on the card. chooseStorage and summary read the open settings list, so openSettings
 * must have run first. takePhoto waits for the media store list to grow, and removeTheCard resets
 * the card after every test.
 */
package com.bq.camera3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.preference.ListPreference;
import android.preference.Preference;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.widget.ListView;

import com.bq.camera3.camera.settings.Settings;
import com.bq.camera3.camera.settings.settingsvalues.PhotoSettingsValues;
import com.bq.camera3.camera.storage.StorageState;
import com.bq.camera3.camera.storage.StorageStore;
import com.infinix.bqcamera.R;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * SD card: with a card in, choosing SD card storage asks for access to the card's DCIM
 * folder; a refusal keeps internal storage, a grant is kept and the next photo is written into
 * the granted tree.
 */
@RunWith(RobolectricTestRunner.class)
public class SdCardStorageTest {

  /**
   * The card's volume id. It names the card, prefixes the tree document id and appears in the
   * /storage/ path checked at the end.
   */
  private static final String CARD = "1234-ABCD";

  private static StorageState storage() {
    // Read again on every call, so polling lambdas see the store's latest state.
    return CameraPreviewTest.state(StorageStore.class);
  }

  /** Chooses the storage in the settings list; returns the access request it started, if any. */
  private static Intent chooseStorage(Activity activity, PhotoSettingsValues.StorageValues value) {
    SettingsScreenTest.tap(activity, activity.getString(R.string.settings_pref_storageposition_title));
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    // Clicking by ordinal assumes the dialog lists StorageValues in enum order.
    shadowOf(dialog).clickOnItem(value.ordinal());
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    Launch.runLooper(300);
    // The chosen value is stored before any access result arrives.
    assertEquals(value, SettingsScreenTest.settings().getValueOf(Settings.StoragePosition.class));
    ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
    // Null when no activity was started for a result, as happens when internal storage is chosen.
    return request != null ? request.intent : null;
  }

  /** The summary the row of the preference with the given title shows. */
  private static CharSequence summary(Activity activity, int title) {
    ListView list = SettingsScreenTest.list(activity);
    for (int i = 0; i < list.getCount(); i++) {
      Object item = list.getItemAtPosition(i);
      // Only ListPreference rows match, so a switch or category with the same title is skipped.
      if (item instanceof ListPreference && activity.getString(title).equals(((Preference) item).getTitle())) {
        return ((Preference) item).getSummary();
      }
    }
    // An absent row fails with its title named, instead of returning null to the caller.
    throw new AssertionError("No row " + activity.getString(title));
  }

  private static void takePhoto(Activity activity) throws Exception {
    // The count is taken first, so the wait sees this photo's addition and not an earlier one.
    int before = storage().mediaStoreData.items.size();
    PhotoCaptureTest.pressShutter(activity);
    assertTrue(Launch.runUntil(() -> storage().mediaStoreData.items.size() > before, 10000));
  }

  /** Robolectric runs no resetter of a test-side shadow: the card comes out here. */
  @After
  public void removeTheCard() {
    // As an @After method it runs even when the test fails, so no card is left for the next test.
    StorageManagerStandIn.reset();
  }

  @Test
  public void aRefusalKeepsInternalStorageAndTheGrantedSdCardTreeTakesTheNextPhoto() throws Exception {
    File card = StorageManagerStandIn.insertSdCard(CARD);
    // The DCIM folder exists before launch, so the granted tree has a real directory to write
    // into.
    new File(card, "DCIM").mkdirs();
    Activity activity = PhotoCaptureTest.start();
    assertTrue(storage().sdPresent);

    // A refusal of the access keeps the photos in internal storage.
    SettingsScreenTest.openSettings(activity);
    Intent request = chooseStorage(activity, PhotoSettingsValues.StorageValues.EXTERNAL);
    // RESULT_CANCELED with no data is the refusal.
    shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
    Launch.runLooper(100);
    assertNull(storage().rootUriPermission);
    assertTrue(Launch.runUntil(() -> "Internal storage".equals(
        summary(activity, R.string.settings_pref_storageposition_title)), 2000));
    int internal = PhotoCaptureTest.photos().length;
    takePhoto(activity);
    // With the card refused, the photo is counted among the internal photos.
    assertEquals(internal + 1, PhotoCaptureTest.photos().length);

    // Asked again, the user grants the card's DCIM folder.
    assertNull(chooseStorage(activity, PhotoSettingsValues.StorageValues.INTERNAL));
    request = chooseStorage(activity, PhotoSettingsValues.StorageValues.EXTERNAL);
    assertEquals("android.os.storage.action.OPEN_EXTERNAL_DIRECTORY", request.getAction());
    assertEquals(android.os.Environment.DIRECTORY_DCIM,
        request.getStringExtra("android.os.storage.extra.DIRECTORY_NAME"));
    // A tree URI whose document id is 1234-ABCD:DCIM, under DocumentsProviderStandIn.AUTHORITY.
    Uri tree = DocumentsContract.buildTreeDocumentUri(DocumentsProviderStandIn.AUTHORITY, CARD + ":DCIM");
    // Read, write and persistable grant flags come with the result, so the app can take the
    // persisted permission that the checks below find.
    shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(tree)
        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION));
    Launch.runLooper(100);
    assertEquals(tree, storage().rootUriPermission);
    assertEquals(tree, activity.getContentResolver().getPersistedUriPermissions().get(0).getUri());
    // Back closes the settings screen before the shutter is pressed.
    activity.onBackPressed();
    Launch.runLooper(500);

    // The next photo is a JPEG in the card's DCIM/Camera with the app's EXIF, indexed under the
    // card's path.
    takePhoto(activity);
    // The internal count is unchanged, so this photo went to the card.
    assertEquals(internal + 1, PhotoCaptureTest.photos().length);
    File[] photos = new File(card, "DCIM/Camera").listFiles((dir, name) -> name.endsWith(".jpg"));
    assertEquals(1, photos.length);
    BufferedImage image = ImageIO.read(photos[0]);
    assertEquals(3000, image.getWidth());
    assertNotNull(new ExifInterface(photos[0].getPath()).getAttribute(ExifInterface.TAG_EXPOSURE_TIME));
    // Item 0 is taken as the photo just stored.
    Uri row = storage().mediaStoreData.items.get(0).mediaStoreUri;
    try (Cursor cursor = activity.getContentResolver().query(row,
        new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
      assertTrue(cursor.moveToFirst());
      // The indexed path puts the card id under /storage/, e.g. /storage/1234-ABCD/DCIM/Camera/
      // followed by the file name.
      assertEquals("/storage/" + CARD + "/DCIM/Camera/" + photos[0].getName(), cursor.getString(0));
    }
  }
}

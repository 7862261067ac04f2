/*
 * Exercises the app's content provider as if the Photos package were calling it. A fake Photos
 * package is installed under a fixed uid and certificate, the provider is fetched as a local
 * object, and both the binder uid and the provider's per-thread caller are set to that package.
 * The test first expects SecurityException while the certificate's digest is untrusted. It then
 * adds the digest to the provider's trusted set and follows one HDR photo through the provider:
 * listed with a thumbnail while it is processed, gone from the processing list once saved, its
 * type still answered after its file is deleted, and finally deleted through the provider.
 */
package com.bq.camera3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.AttributionSource;
import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.bq.camera3.camera.app.App;
import com.bq.camera3.camera.settings.ChangeSettingAction;
import com.bq.camera3.camera.settings.capture.CaptureSettings;
import com.bq.camera3.camera.settings.capture.CaptureSettingsValues;
import com.bq.camera3.camera.storage.StorageState;
import com.bq.camera3.camera.storage.StorageStore;
import com.bq.camera3.photos.ProcessingMediaRegistry;
import com.infinix.bqcamera.R;

import java.io.File;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Set;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.util.ReflectionHelpers;

/**
 * Google Photos asks the app's content provider about the photos it took; a caller whose
 * certificate is not trusted is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotosProviderTest {

  private static final String PHOTOS = "com.google.android.apps.photos";
  private static final int PHOTOS_UID = 10123;
  /**
   * The fake Photos package is installed signed with this certificate. Its SHA-1 digest is absent
   * from the provider's trusted set until the test adds it, which is what separates the refused
   * calls from the answered ones.
   */
  private static final Signature CERTIFICATE = new Signature(new byte[] {0x30, 0x03, 0x02, 0x01, 0x07});

  /** Photos is installed with its certificate and is the process calling the provider. */
  private static ContentProvider providerAsCalledByPhotos(Activity activity) {
    PackageInfo photos = new PackageInfo();
    photos.packageName = PHOTOS;
    photos.signatures = new Signature[] {CERTIFICATE};
    photos.applicationInfo = new android.content.pm.ApplicationInfo();
    photos.applicationInfo.packageName = PHOTOS;
    photos.applicationInfo.uid = PHOTOS_UID;
    shadowOf(activity.getPackageManager()).installPackage(photos);
    // Mapping the uid back to the package lets a uid-based lookup find PHOTOS and, through it, the
    // installed certificate.
    shadowOf(activity.getPackageManager()).setPackagesForUid(PHOTOS_UID, PHOTOS);
    ContentProviderClient client = activity.getContentResolver()
        .acquireContentProviderClient(activity.getString(R.string.provider_authority));
    // The provider object is used directly rather than through the client, so the calls below
    // never cross a binder. Closing the client afterwards leaves this reference usable.
    ContentProvider provider = client.getLocalContentProvider();
    client.close();
    // Because the calls are direct, Binder.getCallingUid reports whatever the shadow is told, here
    // the fake Photos uid.
    ShadowBinder.setCallingUid(PHOTOS_UID);
    // ContentProvider keeps its caller in a ThreadLocal, so the value set here only holds on the
    // test thread. Every provider call in the test must run on this same thread to be seen as
    // coming from PHOTOS.
    ThreadLocal<AttributionSource> caller = ReflectionHelpers.getField(provider, "mCallingAttributionSource");
    caller.set(new AttributionSource.Builder(PHOTOS_UID).setPackageName(PHOTOS).build());
    return provider;
  }

  /**
   * The fail sits inside the try but throws an AssertionError, not a SecurityException, so an
   * answered call escapes the catch and fails the test.
   */
  private static void refused(Runnable call) {
    try {
      call.run();
      fail("An untrusted caller was answered");
    } catch (SecurityException expected) {
      // Refused.
    }
  }

  /** The type Photos is told for a photo, as a one-column cursor's first row (null if none). */
  private static String type(ContentProvider provider, Uri base, long id) {
    // For id 42 this queries <base>/type/42. The try-with-resources closes the cursor before the
    // value is returned.
    try (Cursor type = provider.query(base.buildUpon().appendPath("type").appendPath(String.valueOf(id)).build(),
        null, null, null, null)) {
      return type.moveToFirst() ? type.getString(0) : null;
    }
  }

  @Test
  public void photosIsAnsweredAboutThePhotosTakenAndAnUntrustedCallerIsRefused() throws Exception {
    Activity activity = CameraPreviewTest.launch().get();
    // Waits up to 3000 ms for the shutter to become enabled, so the camera is ready before the
    // provider is asked anything.
    assertTrue(Launch.runUntil(() -> activity.findViewById(R.id.shutter_button).isEnabled(), 3000));
    ContentProvider provider = providerAsCalledByPhotos(activity);
    Uri base = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
        .authority(activity.getString(R.string.provider_authority)).build();
    // The app trusts Photos' real certificate only, not the one this package is signed with.
    refused(() -> provider.call("version", null, null));
    // Both the call path and the query path are checked, so neither entry point may skip the
    // certificate check.
    refused(() -> provider.query(base.buildUpon().appendPath("processing").build(), null, null, null, null));

    // Once its certificate's SHA-1 digest is trusted too, it is answered.
    byte[] digest = MessageDigest.getInstance("SHA-1").digest(CERTIFICATE.toByteArray());
    // Reaches two private fields in turn: the provider's callerVerifier, then that verifier's
    // trustedCertificates set. The digest is added to that live set in place, so it takes effect
    // without recreating the provider.
    ReflectionHelpers.<Set<String>>getField(ReflectionHelpers.getField(provider, "callerVerifier"), "trustedCertificates")
        .add(String.format("%040X", new java.math.BigInteger(1, digest)));
    assertEquals(4, provider.call("version", null, null).getInt("version"));

    // An HDR photo: while it is processed, its placeholder is listed with the preview's thumbnail.
    App.getInstance().getAppComponent().getDispatcher().dispatch(ChangeSettingAction.withValue(
        CaptureSettings.Hdr.class, CaptureSettingsValues.HdrValues.MANUAL_DEFAULT));
    // The count of gallery items before the shot. The wait further down needs it to tell when the
    // new photo has been saved.
    int before = ((StorageState) CameraPreviewTest.state(StorageStore.class)).mediaStoreData.items.size();
    View shutter = activity.findViewById(R.id.shutter_button);
    long now = SystemClock.uptimeMillis();
    // A press at (1, 1) followed 50 ms later by a release is a tap on the shutter.
    shutter.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
    shutter.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    assertTrue(Launch.runUntilSeen(() -> !ProcessingMediaRegistry.getInstance().getItems().isEmpty(), 5000));
    Uri processing = base.buildUpon().appendPath("processing").build();
    // The processing item is addressed by its media store id, so the same id names it in the
    // processing, type and delete paths.
    long id = ProcessingMediaRegistry.getInstance().getFirstMediaStoreId();
    try (Cursor item = provider.query(ContentUris.withAppendedId(processing, id), null, null, null, null)) {
      assertTrue(item.moveToNext());
      // Column 0 of a processing row is its id.
      assertEquals(id, item.getLong(0));
    }
    // openFile in "r" mode returns a ParcelFileDescriptor, and AutoCloseInputStream closes that
    // descriptor together with the stream. Decoding it with ImageIO to a positive width shows the
    // thumbnail bytes form a readable image.
    try (InputStream thumbnail = new ParcelFileDescriptor.AutoCloseInputStream(
        provider.openFile(ContentUris.withAppendedId(processing, id), "r"))) {
      assertTrue(ImageIO.read(thumbnail).getWidth() > 0);
    }
    // Saving is finished only when both conditions hold: the gallery has grown past the earlier
    // count and no item is left processing. The wait allows up to 10000 ms for this.
    assertTrue(Launch.runUntil(() ->
        ((StorageState) CameraPreviewTest.state(StorageStore.class)).mediaStoreData.items.size() > before
        && ProcessingMediaRegistry.getInstance().getItems().isEmpty(), 10000));
    // The processing list with no id appended must now be empty.
    try (Cursor none = provider.query(processing, null, null, null, null)) {
      assertEquals(0, none.getCount());
    }

    // Its type is read from its EXIF label, then kept: once the file is gone it is still known.
    assertEquals("HDR_TYPE", type(provider, base, id));
    // (The row's path: a gallery reload started by the placeholder's insert can end after the save.)
    try (Cursor row = activity.getContentResolver().query(ContentUris.withAppendedId(
        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id), new String[] {"_data"}, null, null, null)) {
      assertTrue(row.moveToFirst());
      // The file is deleted so that the next type query can only be answered from what the
      // provider stored earlier, not by reading EXIF again.
      assertTrue(new File(row.getString(0)).delete());
    }
    assertEquals("HDR_TYPE", type(provider, base, id));
    try (Cursor data = provider.query(base.buildUpon().appendPath("data").appendPath("HDR_TYPE").build(),
        new String[] {"special_type_name", "configuration"}, null, null, null)) {
      assertTrue(data.moveToFirst());
      assertEquals(activity.getString(R.string.processing_badge_hdr_title), data.getString(0));
    }
    // The delete path returns the number of rows removed, which is exactly 1 for this one photo.
    assertEquals(1, provider.delete(base.buildUpon().appendPath("delete").appendPath(String.valueOf(id)).build(), null, null));
  }
}

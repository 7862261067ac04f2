/*
 * Exercises the settings screen end to end and supplies helpers that other tests reuse.
 * openSettings opens the screen from the quick settings bar and waits until the preference list
 * has rows. list and tap find and click rows by title, and settings reads the SettingsStore state.
 * The single test changes a list value and a switch, restores the defaults and opens About. It
 * then drives the send-logs dialog to delete and to send seeded log files, and ends by closing the
 * screen.
 */
package com.bq.camera3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.Toolbar;

import com.bq.camera3.camera.settings.CameraSettingsFragment;
import com.bq.camera3.camera.settings.Settings;
import com.bq.camera3.camera.settings.SettingsState;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.settings.settingsvalues.CommonSettingsValues;
import com.infinix.bqcamera.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The settings button of the quick settings bar opens the settings screen; a list value and a
 * switch chosen there change the settings; the toolbar menu restores the defaults, opens the
 * about screen and deletes or sends the log files; back closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

  /** Starts the app, clicks the settings button and returns the settings screen once it is built. */
  static PreferenceFragment openSettings(Activity activity) throws Exception {
    // Found by tag, not id, searching the whole decor view.
    View button = activity.getWindow().getDecorView().findViewWithTag("SettingsButtonQuickSetting");
    assertTrue(Launch.runUntil(() -> button.getVisibility() == View.VISIBLE, 3000));
    button.performClick();
    // Waits for the fragment, then its preference screen, then a populated list; tap would fail if
    // the list had no rows yet.
    assertTrue(Launch.runUntil(() -> {
      Fragment fragment = activity.getFragmentManager().findFragmentByTag(CameraSettingsFragment.TAG);
      return fragment != null && ((PreferenceFragment) fragment).getPreferenceScreen() != null
          && list(activity).getCount() > 0;
    }, 3000));
    // Looked up again after the wait, since the lambda cannot hand the fragment out.
    return (PreferenceFragment) activity.getFragmentManager().findFragmentByTag(CameraSettingsFragment.TAG);
  }

  static ListView list(Activity activity) {
    // PreferenceFragment's list has the id android.R.id.list, so this finds it only while the
    // settings screen is shown.
    return activity.findViewById(android.R.id.list);
  }

  /** The user's tap on the row of the preference with the given title. */
  static void tap(Activity activity, String title) {
    ListView list = list(activity);
    for (int i = 0; i < list.getCount(); i++) {
      Object item = list.getItemAtPosition(i);
      // Category headers are skipped, so a header that shares a title with a row is never clicked.
      if (item instanceof Preference && !(item instanceof PreferenceCategory)
          && title.equals(((Preference) item).getTitle())) {
        // Clicks with a null view and position and id both i; the list's item click listener
        // decides what the tap does.
        list.performItemClick(null, i, i);
        return;
      }
    }
    throw new AssertionError("No row " + title);
  }

  /** A log file an earlier run left, the given number of days ago. */
  private static File log(File logs, String name, int daysAgo) throws Exception {
    File file = new File(logs, name);
    // The content tells the files apart: one day old gives "old run", anything else "older run",
    // which the read-back check below relies on.
    Files.write(file.toPath(), (daysAgo == 1 ? "old run" : "older run").getBytes(StandardCharsets.UTF_8));
    // 86_400_000 ms is one day, so daysAgo 2 sets the time 172,800,000 ms back. The long literal
    // keeps the product from overflowing int.
    file.setLastModified(System.currentTimeMillis() - daysAgo * 86_400_000L);
    return file;
  }

  static SettingsState settings() {
    return CameraPreviewTest.state(SettingsStore.class);
  }

  @Test
  public void theSettingsScreenChangesRestoresAndAbout() throws Exception {
    Activity activity = CameraPreviewTest.launch().get();
    PreferenceFragment screen = openSettings(activity);

    // The grid list: its dialog offers the values, the chosen one is stored on OK.
    tap(activity, activity.getString(R.string.settings_pref_grid_title));
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    shadowOf(dialog).clickOnItem(1);
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    Launch.runLooper(200);
    // Compared with GridValues.values()[1], so the dialog is expected to list the values in enum
    // order.
    assertEquals(CommonSettingsValues.GridValues.values()[1], settings().getValueOf(Settings.Grid.class));

    // A switch flips its setting.
    boolean sounds = settings().getValueOf(Settings.EnableSounds.class);
    tap(activity, activity.getString(R.string.settings_pref_enablesounds_title));
    Launch.runLooper(200);
    assertEquals(!sounds, settings().getValueOf(Settings.EnableSounds.class));

    // Restore defaults from the toolbar menu.
    Toolbar toolbar = (Toolbar) ((android.view.ViewGroup) screen.getView()).getChildAt(0);
    // performIdentifierAction returns true only when the item was handled.
    assertTrue(toolbar.getMenu().performIdentifierAction(R.id.restore_default, 0));
    Launch.runLooper(200);
    // OFF is the grid default that restore brings back.
    assertEquals(CommonSettingsValues.GridValues.OFF, settings().getValueOf(Settings.Grid.class));
    assertEquals(sounds, settings().getValueOf(Settings.EnableSounds.class));

    // About starts the libraries screen.
    assertTrue(toolbar.getMenu().performIdentifierAction(R.id.about, 0));
    Intent about = shadowOf(activity).getNextStartedActivity();
    assertEquals("com.mikepenz.aboutlibraries.ui.LibsActivity", about.getComponent().getClassName());
    // The intent resolving shows the about activity is declared in the app's manifest.
    assertNotNull(activity.getPackageManager().resolveActivity(about, 0));

    // Send logs lists the log files, newest (the current one, chosen) first; it deletes the chosen
    // older ones, and sends the chosen ones to an e-mail app as the file provider's content URIs.
    File logs = new File(activity.getFilesDir(), "logs");
    File older = log(logs, "camera-older.txt", 2);
    File old = log(logs, "camera-old.txt", 1);
    assertTrue(toolbar.getMenu().performIdentifierAction(R.id.send_logs, 0));
    dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    // Three rows: the current log plus the two seeded files.
    assertEquals(3, dialog.getListView().getCount());
    // Newest first gives the current log at 0, camera-old at 1 and camera-older at 2. Clicking row
    // 2 adds the oldest file to the preselected current log, and the negative button deletes it.
    shadowOf(dialog).clickOnItem(2);
    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    Launch.runLooper(100);
    assertFalse(older.exists());
    assertTrue(old.exists());

    // Registers an activity for ACTION_SEND_MULTIPLE with any MIME type, so the send intent has
    // somewhere to resolve.
    ComponentName mail = new ComponentName("org.example.mail", "org.example.mail.Compose");
    IntentFilter filter = new IntentFilter(Intent.ACTION_SEND_MULTIPLE);
    filter.addCategory(Intent.CATEGORY_DEFAULT);
    filter.addDataType("*/*");
    shadowOf(activity.getPackageManager()).addActivityIfNotPresent(mail);
    shadowOf(activity.getPackageManager()).addIntentFilterForActivity(mail, filter);
    assertTrue(toolbar.getMenu().performIdentifierAction(R.id.send_logs, 0));
    dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    // Row 1 is camera-old; together with the preselected current log it makes the two URIs sent.
    shadowOf(dialog).clickOnItem(1);
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    Launch.runLooper(100);
    Intent send = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
    List<Uri> sent = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
    assertEquals(2, sent.size());
    // Index 0 holds the current log and index 1 camera-old.txt, named under the provider
    // authority's logs path.
    assertEquals(Uri.parse("content://com.infinix.bqcamera.provider/logs/camera-old.txt"), sent.get(1));
    try (BufferedReader in = new BufferedReader(new InputStreamReader(
        activity.getContentResolver().openInputStream(sent.get(1)), StandardCharsets.UTF_8))) {
      // Reading back through the content resolver shows the provider serves the file's real
      // content.
      assertEquals("old run", in.readLine());
    }

    // Back closes the screen.
    activity.onBackPressed();
    Launch.runLooper(500);
    assertNull(activity.getFragmentManager().findFragmentByTag(CameraSettingsFragment.TAG));
    // Back removes the fragment but does not finish the activity.
    assertFalse(activity.isFinishing());
  }
}

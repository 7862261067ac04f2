package com.bq.camera3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;

import com.bq.camera3.camera.settings.Settings;
import com.infinix.bqcamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Turning Record without interruptions on without notification-policy access shows the
 * do-not-disturb dialog, whose button opens the policy-access settings; back from there with the
 * access granted the setting stays on, without it the setting goes off.
 */
@RunWith(RobolectricTestRunner.class)
public class DoNotDisturbTest {

  /** Flips the switch on, accepts the dialog and comes back from the settings with the grant given. */
  private static void turnOn(Activity activity, PreferenceFragment screen, boolean grant)
      throws InterruptedException {
    SettingsScreenTest.tap(activity, activity.getString(R.string.settings_pref_record_without_interruptions_title));
    Launch.runLooper(300);
    assertTrue(SettingsScreenTest.settings().getValueOf(Settings.RecordWithoutInterruptions.class));
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    assertEquals(activity.getString(R.string.dialog_do_not_disturb_permission),
        shadowOf(dialog).getMessage().toString());
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    Launch.runLooper(100);
    ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
    assertEquals(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, request.intent.getAction());
    shadowOf(activity.getSystemService(NotificationManager.class)).setNotificationPolicyAccessGranted(grant);
    shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, new Intent());
    // The screen shows the setting as it is now.
    SwitchPreference preference = (SwitchPreference) screen.findPreference(
        activity.getString(R.string.settings_pref_record_without_interruptions_title));
    assertTrue(Launch.runUntil(() -> preference.isChecked() == grant, 2000));
  }

  @Test
  public void theSettingFollowsTheAccessGrantedInThePolicySettings() throws Exception {
    Activity activity = CameraPreviewTest.launch().get();
    PreferenceFragment screen = SettingsScreenTest.openSettings(activity);

    turnOn(activity, screen, false);
    assertFalse(SettingsScreenTest.settings().getValueOf(Settings.RecordWithoutInterruptions.class));

    turnOn(activity, screen, true);
    assertTrue(SettingsScreenTest.settings().getValueOf(Settings.RecordWithoutInterruptions.class));
  }
}

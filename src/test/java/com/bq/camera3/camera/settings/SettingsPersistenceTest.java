/*
 * Drives the whole camera app under Robolectric and checks how the settings store reacts to
 * actions sent through the app's flux dispatcher. Each test launches the launcher activity with
 * start, changes settings by dispatching ChangeSettingAction and reads the results from the
 * SettingsStore held by the app component. dispatch runs the looper after every action, so the
 * store's own follow-up actions have settled before any assertion. The persistence tests stop the
 * activity to make the store write, then read the written file directly and through the store's
 * repository.
 */
package com.bq.camera3.camera.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.bq.camera3.Launch;
import com.bq.camera3.camera.app.App;
import com.bq.camera3.camera.hardware.SwitchCameraAction;
import com.bq.camera3.camera.hardware.session.output.CameraMode;
import com.bq.camera3.camera.settings.capture.CaptureSettings;
import com.bq.camera3.camera.settings.capture.CaptureSettingsValues.HdrValues;
import com.bq.camera3.camera.settings.settingsvalues.CommonSettingsValues.GridValues;
import com.bq.camera3.camera.settings.settingsvalues.PhotoSettingsValues.FlashValues;
import com.bq.camera3.camera.settings.settingsvalues.PhotoSettingsValues.MicrovideoValues;
import com.bq.camera3.camera.settings.settingsvalues.PhotoSettingsValues.TimerValues;
import com.bq.camera3.flux.Action;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Settings changed as the settings screen and the quick settings change them: kept in the store,
 * written to internal storage when the activity stops, read back, restored to defaults, filtered
 * by the lenses of the current camera and chained by the interceptor.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsPersistenceTest {

  /**
   * Returns the controller so a test can later drive pause, stop and destroy itself;
   * Launch.runLooper(500) lets the app and its stores finish starting before the first action is
   * dispatched.
   */
  private static ActivityController<Activity> start() throws Exception {
    ActivityController<Activity> controller =
        Launch.start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), true);
    Launch.runLooper(500);
    return controller;
  }

  /**
   * Looks the store up in the component on every call instead of keeping it, so after a second
   * start the test reads whatever instance the component holds at that moment.
   */
  private static SettingsStore settings() {
    return (SettingsStore) App.getInstance().getAppComponent().getStores().get(SettingsStore.class);
  }

  private static void dispatch(Action action) {
    App.getInstance().getAppComponent().getDispatcher().dispatch(action);
    // Without this looper run, the reads that follow could see the state from before the action,
    // or before the actions the store chains onto it.
    Launch.runLooper(200);
  }

  @Test
  @SuppressWarnings("unchecked")
  public void changedSettingsAreWrittenOnStopAndReadBack() throws Exception {
    ActivityController<Activity> controller = start();
    dispatch(ChangeSettingAction.withValue(Settings.Grid.class, GridValues.RULE_OF_THIRDS));
    dispatch(ChangeSettingAction.withValue(Settings.Timer.class, TimerValues.SECONDS_10));
    assertEquals(GridValues.RULE_OF_THIRDS, settings().getValueOf(Settings.Grid.class));
    assertEquals(TimerValues.SECONDS_10, settings().getValueOf(Settings.Timer.class));

    // The file must not exist yet: dispatched changes only update the store's state, and nothing
    // is written before the activity stops.
    File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "settings/settings.txt");
    assertFalse(file.exists());
    // Stopping and destroying the activity is what writes the file; the looper run after it lets
    // the write finish before the bytes are read.
    controller.pause().stop().destroy();
    Launch.runLooper(200);
    String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    // The file holds Name=VALUE lines, so a substring check is enough; the text is the failure
    // message, which shows the whole file when a check fails.
    assertTrue(text, text.contains("Grid=RULE_OF_THIRDS"));
    assertTrue(text, text.contains("SECONDS_10"));

    // A new process reads the file through the store's repository when the store is created.
    SettingsState read = settings().getRepository().readSettings();
    assertEquals(GridValues.RULE_OF_THIRDS, read.settings.get(Settings.Grid.class).value());
    // As the store does: a fresh setting in the app's context takes the persisted one.
    Setting<TimerValues> timer = new Settings.Timer();
    // preInit gives the new setting the context of the live Timer setting; init then takes its
    // value from the setting read from the file.
    timer.preInit(settings().state().settings.get(Settings.Timer.class).getContext());
    // The cast is unchecked because the map returns a setting of unknown value type; keyed by
    // Settings.Timer.class, it holds TimerValues.
    timer.init((Setting<TimerValues>) read.settings.get(Settings.Timer.class));
    assertEquals(TimerValues.SECONDS_10, timer.value());

    // The next start in this process keeps them.
    start();
    // The second start happens in the same process, so these values come back from the store, not
    // from a fresh read of the file.
    assertEquals(GridValues.RULE_OF_THIRDS, settings().getValueOf(Settings.Grid.class));
    assertEquals(TimerValues.SECONDS_10, settings().getValueOf(Settings.Timer.class));
  }

  @Test
  public void settingsStoredByEarlierVersionsAreMigrated() throws Exception {
    ActivityController<Activity> controller = start();
    dispatch(ChangeSettingAction.withValue(Settings.Grid.class, GridValues.RULE_OF_THIRDS));
    controller.pause().stop().destroy();
    Launch.runLooper(200);
    // The folder holds settings.txt and a .version JSON file, and the result of readSettings
    // depends on the version recorded there.
    File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "settings");
    File file = new File(folder, "settings.txt");
    // The text written on stop is kept so the version 2 case below can rewrite one line of it.
    String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    // Version 4 wrote the same lines: they are kept.
    Files.write(new File(folder, ".version").toPath(), "{\"version\":4}".getBytes(StandardCharsets.UTF_8));
    // Each readSettings call reads the files again, so every rewrite before it changes what it
    // returns.
    assertEquals(GridValues.RULE_OF_THIRDS, settings().getRepository().readSettings().settings.get(Settings.Grid.class).value());
    // Version 2 had a 1:1 grid, which the step to version 3 turns off; the later steps keep that.
    Files.write(file.toPath(), text.replace("Grid=RULE_OF_THIRDS", "Grid=ONE_ONE").getBytes(StandardCharsets.UTF_8));
    // Writing version 2 after the file makes the next read start from version 2 and run every step
    // up to the current one, so ONE_ONE comes back as OFF.
    Files.write(new File(folder, ".version").toPath(), "{\"version\":2}".getBytes(StandardCharsets.UTF_8));
    assertEquals(GridValues.OFF, settings().getRepository().readSettings().settings.get(Settings.Grid.class).value());
  }

  @Test
  public void restoreBringsTheDefaultsBack() throws Exception {
    start();
    dispatch(ChangeSettingAction.withValue(Settings.Grid.class, GridValues.GOLDEN_RATIO));
    dispatch(ChangeSettingAction.withValue(Settings.CameraMode.class, CameraMode.PHOTO_MANUAL));
    assertEquals(CameraMode.PHOTO_MANUAL, settings().getValueOf(Settings.CameraMode.class));

    // Clearing first makes the check below see only the failures raised while restoring, not those
    // from start-up or the earlier changes.
    Launch.CRASHES.clear();
    dispatch(new RestoreSettingsToDefaultValuesAction());
    // The crash list doubles as the failure message, so a failing run shows what was thrown.
    assertTrue(Launch.CRASHES.toString(), Launch.CRASHES.isEmpty());
    assertEquals(GridValues.OFF, settings().getValueOf(Settings.Grid.class));
    assertEquals(CameraMode.PHOTO_AUTO, settings().getValueOf(Settings.CameraMode.class));
    // The camera id returns to "0" along with the grid and the mode.
    assertEquals("0", settings().getValueOf(Settings.CameraId.class));
    // The reset flag is cleared again by the RestoreSettingsStateAction the store sends itself.
    assertFalse(settings().state().resetSettings);
  }

  @Test
  public void aFlashModeTheFrontCameraLacksIsNotApplied() throws Exception {
    start();
    // On camera "0" the store keeps ALWAYS_ON, which is the baseline for the check after the
    // switch.
    dispatch(ChangeSettingAction.withValue(Settings.Flash.class, FlashValues.ALWAYS_ON));
    assertEquals(FlashValues.ALWAYS_ON, settings().getValueOf(Settings.Flash.class));

    // The switch button's action: the front camera has no flash unit.
    dispatch(new SwitchCameraAction(CameraMode.PHOTO_AUTO, "0"));
    // The camera switch needs this longer run on top of dispatch's own before the new camera id is
    // in the store.
    Launch.runLooper(500);
    assertEquals("1", settings().getValueOf(Settings.CameraId.class));
    // The same request on camera "1" ends as OFF, because the value is filtered by what the
    // current camera's lenses offer.
    dispatch(ChangeSettingAction.withValue(Settings.Flash.class, FlashValues.ALWAYS_ON));
    assertEquals(FlashValues.OFF, settings().getValueOf(Settings.Flash.class));
  }

  @Test
  public void microvideoOnTurnsHdrAndFlashOff() throws Exception {
    start();
    dispatch(ChangeSettingAction.withValue(Settings.Flash.class, FlashValues.ALWAYS_ON));
    // The order matters: the flash is set first, and the HDR change that follows pulls it back
    // from ALWAYS_ON.
    dispatch(ChangeSettingAction.withValue(CaptureSettings.Hdr.class, HdrValues.MANUAL_DEFAULT));
    // Manual HDR and an always-on flash exclude each other: the flash falls back to auto.
    assertEquals(FlashValues.AUTO, settings().getValueOf(Settings.Flash.class));

    // Switching Microvideo on overrides both earlier choices at once, so HDR and flash both end
    // OFF.
    dispatch(ChangeSettingAction.withValue(Settings.Microvideo.class, MicrovideoValues.ON));
    assertEquals(MicrovideoValues.ON, settings().getValueOf(Settings.Microvideo.class));
    assertEquals(HdrValues.OFF, settings().getValueOf(CaptureSettings.Hdr.class));
    assertEquals(FlashValues.OFF, settings().getValueOf(Settings.Flash.class));
  }

  @Test
  public void manualExposureTimeTurnsHdrOffAndSetsIso() throws Exception {
    start();
    // Manual mode is set first, so the exposure time below is applied in that mode.
    dispatch(ChangeSettingAction.withValue(Settings.CameraMode.class, CameraMode.PHOTO_MANUAL));
    dispatch(ChangeSettingAction.withValue(CaptureSettings.Hdr.class, HdrValues.MANUAL_DEFAULT));
    // A manual exposure time, passed as a long, turns the HDR chosen just before it off and sets
    // ISO to 100.
    dispatch(ChangeSettingAction.withValue(CaptureSettings.ExposureTime.class, 10_000_000L));
    assertEquals(HdrValues.OFF, settings().getValueOf(CaptureSettings.Hdr.class));
    assertEquals(Integer.valueOf(100), settings().getValueOf(CaptureSettings.Iso.class));
  }

  @Test
  public void tuningDialogsExcludeEachOther() throws Exception {
    start();
    dispatch(ChangeSettingAction.withValue(Settings.HdrTuningDialog.class, true));
    // Opening one tuning dialog closes the others, so at most one of the three flags is true
    // afterwards.
    dispatch(ChangeSettingAction.withValue(Settings.FaceBeautyTuningDialog.class, true));
    assertTrue(settings().getValueOf(Settings.FaceBeautyTuningDialog.class));
    assertFalse(settings().getValueOf(Settings.HdrTuningDialog.class));
    assertFalse(settings().getValueOf(Settings.PhotosolidTuningDialog.class));
  }
}

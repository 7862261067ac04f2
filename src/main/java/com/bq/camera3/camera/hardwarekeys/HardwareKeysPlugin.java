/*
 * Routes volume and camera key events to the handler registered for the current camera mode.
 * onCreate subscribes to the settings store and swaps currentHardwareKeysHandler whenever the mode
 * changes. onKeyDown and onKeyUp then pass each event through canConsumeEvent and forward it,
 * sending repeated key-downs to onKeyRepeat instead. When a handler returns true, the shared event
 * is marked consumed.
 */
package com.bq.camera3.camera.hardwarekeys;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.bq.camera3.camera.hardware.session.output.CameraMode;
import com.bq.camera3.camera.settings.CameraSettingsFragment;
import com.bq.camera3.camera.settings.Settings;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.common.PluginProperties;
import com.bq.camera3.common.ResultEvent;
import com.bq.camera3.common.SharedEvent;
import com.bq.camera3.common.SimplePlugin;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class HardwareKeysPlugin extends SimplePlugin {

  /**
   * Only these three key codes ever reach a handler; any other key is left unconsumed.
   */
  private static final Set<Integer> REGISTERED_HARDWARE_KEYS = new HashSet<>(
      Arrays.asList(KeyEvent.KEYCODE_VOLUME_UP,
          KeyEvent.KEYCODE_VOLUME_DOWN,
          KeyEvent.KEYCODE_CAMERA
      ));

  private final Map<CameraMode, HardwareKeysHandler> hardwareKeysHandlerMap;
  private final SettingsStore settingsStore;

  /**
   * Null until settings first emit a mode, or when the map has no entry for that mode;
   * canConsumeEvent then rejects every key.
   */
  private HardwareKeysHandler currentHardwareKeysHandler;

  public HardwareKeysPlugin(SettingsStore settingsStore,
      Map<CameraMode, HardwareKeysHandler> hardwareKeysHandlerMap) {
    this.settingsStore = settingsStore;
    this.hardwareKeysHandlerMap = hardwareKeysHandlerMap;
  }

  @Override public void onCreate(Activity activity, Bundle savedInstanceState) {
    super.onCreate(activity, savedInstanceState);
    // distinctUntilChanged skips settings emissions that leave the mode unchanged, so the handler
    // is only looked up again on a real mode switch.
    track(settingsStore.flowable()
        .map(state -> state.getValueOf(Settings.CameraMode.class))
        .distinctUntilChanged()
        .subscribe(cameraMode -> currentHardwareKeysHandler = hardwareKeysHandlerMap.get(cameraMode)));
  }

  @Override public PluginProperties getProperties() {
    return PluginProperties.FULL;
  }

  @Override public void onKeyDown(ResultEvent<KeyEvent, Boolean> resultEvent) {
    if (!canConsumeEvent(resultEvent, currentHardwareKeysHandler)) return;

    KeyEvent event = resultEvent.getEvent();
    int keyCode = event.getKeyCode();
    // Android reports a held key as repeated key-down events; for example, the first press has
    // repeat count 0 and goes to onKeyDown, while later auto-repeats with count 1, 2 and so on go
    // to onKeyRepeat.
    boolean consumed = event.getRepeatCount() > 0
        ? currentHardwareKeysHandler.onKeyRepeat(keyCode) : currentHardwareKeysHandler.onKeyDown(keyCode);
    if (consumed) {
      resultEvent.consume(true);
    }
  }

  @Override public void onKeyUp(ResultEvent<KeyEvent, Boolean> resultEvent) {
    if (!canConsumeEvent(resultEvent, currentHardwareKeysHandler)) return;

    int keyCode = resultEvent.getEvent().getKeyCode();
    boolean consumed = currentHardwareKeysHandler.onKeyUp(keyCode);

    if (consumed) {
      resultEvent.consume(true);
    }
  }

  private boolean canConsumeEvent(SharedEvent<KeyEvent> keyEvent, HardwareKeysHandler handler) {
    // An event already consumed elsewhere is never handled a second time.
    if (keyEvent.isConsumed()) return false;
    if (handler == null) return false;
    // While the settings screen is open, keys are left unconsumed, so the camera does not act
    // behind it.
    if (CameraSettingsFragment.isSettingsFragmentOpened(activity)) return false;
    return canKeyCodeBeProcessed(keyEvent.getEvent().getKeyCode());
  }

  private boolean canKeyCodeBeProcessed(int keyCode) {
    return REGISTERED_HARDWARE_KEYS.stream()
        .anyMatch(integer -> integer == keyCode);
  }
}

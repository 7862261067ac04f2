/*
 * Runs the app from one activity: injection fills the plugin map, stores are initialised, and
 * every lifecycle, input and result callback is fanned out to the plugins in one fixed order.
 * Starting callbacks dispatch a LifeCycleAction to the stores before the plugins run; stopping
 * ones run the plugins first and dispatch afterwards. Back, touch and key events go through one
 * reused event object per kind that any plugin can mark consumed, and the default handling runs
 * only when none did.
 */
package com.bq.camera3.common;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.bq.camera3.camera.CameraComponent;
import com.bq.camera3.camera.app.App;
import com.bq.camera3.camera.app.AppComponent;
import com.bq.camera3.camera.app.LifeCycleAction;
import com.bq.camera3.camera.settings.Settings;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.hardware.session.HighSpeedSessionOpenedAction;
import com.bq.camera3.camera.hardware.session.SessionOpenedAction;
import com.bq.camera3.camera.hardware.session.output.video.DoNotDisturbPermissionChangedAction;
import com.bq.camera3.camera.preview.PreviewPlugin;
import com.bq.camera3.camera.settings.CameraSettingsFragment;
import com.bq.camera3.camera.storage.ResetStorageSettingAction;
import com.bq.camera3.camera.storage.SdcardPermissionGrantedAction;
import com.bq.camera3.flux.Dispatcher;
import com.bq.camera3.flux.FluxUtil;
import com.bq.camera3.flux.Store;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * The only activity: it holds the plugins, which do all the work, and forwards them every callback
 * it gets, in the order of their properties. It also dispatches the lifecycle to the stores and
 * initialises them, the ones that wait for a session once the first session is open.
 */
public class MainActivity extends AppCompatActivity {

  /**
   * The request code of the SD card access grant, asked by the settings screen.
   */
  static final int SD_CARD_PERMISSION_REQUEST_CODE = 100;

  // Set by MainActivityMembersInjector.
  Map<Class<?>, Plugin> plugins;
  PreviewPlugin previewPlugin;

  private AppComponent appComponent;
  private CameraComponent component;
  private Dispatcher dispatcher;
  /**
   * Filled and sorted once in onCreate and used for every callback, so all callbacks reach the
   * plugins in the same order.
   */
  private final List<Plugin> orderedPlugins = new ArrayList<>();
  /**
   * Stores with loadAfterSession that no activity has initialised yet; emptied the first time a
   * session opens.
   */
  private final List<Store<?>> afterSessionStores = new ArrayList<>();
  private final CompositeDisposable disposables = new CompositeDisposable();

  /**
   * One event object per kind is reused across calls; onBackPressed clears its event before each
   * round.
   */
  private final SharedEvent<Void> backEvent = SharedEvent.create();
  private final SharedEvent<MotionEvent> touchEvent = SharedEvent.create();
  private final ResultEvent<KeyEvent, Boolean> keyEvent = ResultEvent.create2();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    appComponent = ((App) getApplication()).getAppComponent();
    dispatcher = appComponent.getDispatcher();
    // The camera component is built around this activity and fills plugins and previewPlugin
    // before anything below uses them.
    component = appComponent.newCameraComponent(new ActivityModule(this));
    component.injectMainActivity(this);

    // Stores are initialised before any plugin callback, so plugins can already read them in
    // onCreate.
    initStores();

    orderedPlugins.addAll(plugins.values());
    // Plugins with lower values come first: the root view plugin inflates the layout the others use.
    orderedPlugins.sort(Comparator.comparingInt(plugin -> plugin.getProperties().zoom));

    dispatcher.dispatch(new LifeCycleAction(LifeCycleAction.Event.ON_CREATE));
    // Opens the start trace, which the first preview frame closes; a restored activity is a warm start.
    SettingsStore settingsStore = (SettingsStore) appComponent.getStores().get(SettingsStore.class);
    dispatcher.dispatch(new AppStartedAction(settingsStore.getValueOf(Settings.CameraMode.class),
        settingsStore.getValueOf(Settings.CameraId.class), savedInstanceState != null));
    // Three full passes: every plugin gets onCreate before any gets onPluginsCreated, and all of
    // those come before onCreateDynamicView, so a later step can rely on every plugin having done
    // the earlier one.
    for (Plugin plugin : orderedPlugins) {
      plugin.onCreate(this, savedInstanceState);
    }
    for (Plugin plugin : orderedPlugins) {
      plugin.onPluginsCreated();
    }
    for (Plugin plugin : orderedPlugins) {
      plugin.onCreateDynamicView();
    }
  }

  /**
   * Initialises the stores in their init order; those that load after the session wait for the
   * first opened session.
   */
  private void initStores() {
    List<Store<?>> stores = new ArrayList<>();
    for (Store<?> store : appComponent.getStores().values()) {
      // initialisedStores lives in the Application object, which outlives this activity, so a
      // recreated activity skips stores an earlier instance already initialised.
      if (!((App) getApplication()).initialisedStores.contains(store)) {
        (store.properties().loadAfterSession ? afterSessionStores : stores).add(store);
      }
    }
    ((App) getApplication()).initialisedStores.addAll(stores);
    // Stores are marked before they are initialised; stores waiting for a session stay unmarked,
    // so an activity destroyed before its first session leaves them to the next instance.
    FluxUtil.initStores(dispatcher, stores);
    if (afterSessionStores.isEmpty()) {
      return;
    }
    // Either kind of session triggers the delayed init; the subscriptions stay until onDestroy,
    // but later sessions find the list empty.
    disposables.add(dispatcher.subscribe(SessionOpenedAction.class, action -> initAfterSessionStores()));
    disposables.add(dispatcher.subscribe(HighSpeedSessionOpenedAction.class, action -> initAfterSessionStores()));
  }

  private void initAfterSessionStores() {
    if (!afterSessionStores.isEmpty()) {
      // The list is copied and cleared before init, so a second session event of either kind
      // initialises nothing twice.
      List<Store<?>> stores = new ArrayList<>(afterSessionStores);
      afterSessionStores.clear();
      ((App) getApplication()).initialisedStores.addAll(stores);
      FluxUtil.initStores(dispatcher, stores);
    }
  }

  @Override
  protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    for (Plugin plugin : orderedPlugins) {
      plugin.onPostCreate();
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    dispatcher.dispatch(new LifeCycleAction(LifeCycleAction.Event.ON_START));
    for (Plugin plugin : orderedPlugins) {
      plugin.onStart();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    dispatcher.dispatch(new LifeCycleAction(LifeCycleAction.Event.ON_RESUME));
    for (Plugin plugin : orderedPlugins) {
      plugin.onResume();
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    for (Plugin plugin : orderedPlugins) {
      plugin.onSaveInstanceState(outState);
    }
  }

  @Override
  protected void onPause() {
    // Teardown reverses the start order: plugins first, then the stores hear ON_PAUSE, then the
    // framework.
    for (Plugin plugin : orderedPlugins) {
      plugin.onPause();
    }
    dispatcher.dispatch(new LifeCycleAction(LifeCycleAction.Event.ON_PAUSE));
    super.onPause();
  }

  @Override
  protected void onStop() {
    for (Plugin plugin : orderedPlugins) {
      plugin.onStop();
    }
    dispatcher.dispatch(new LifeCycleAction(LifeCycleAction.Event.ON_STOP));
    super.onStop();
  }

  @Override
  protected void onDestroy() {
    // All dynamic views are removed before any plugin's onDestroy runs; the activity's session
    // subscriptions are cleared after the stores hear ON_DESTROY.
    for (Plugin plugin : orderedPlugins) {
      plugin.onDestroyDynamicView();
    }
    for (Plugin plugin : orderedPlugins) {
      plugin.onDestroy();
    }
    dispatcher.dispatch(new LifeCycleAction(LifeCycleAction.Event.ON_DESTROY));
    disposables.clear();
    super.onDestroy();
  }

  @Override
  public void onBackPressed() {
    backEvent.clear();
    // Every plugin is called even after one consumes the event; the default back handling runs
    // only when none did.
    for (Plugin plugin : orderedPlugins) {
      plugin.onBackPressed(backEvent);
    }
    if (!backEvent.isConsumed()) {
      super.onBackPressed();
    }
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Set first so plugins that read getIntent see the new intent.
    setIntent(intent);
    for (Plugin plugin : orderedPlugins) {
      plugin.onNewIntent(intent);
    }
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    touchEvent.setEvent(ev);
    for (Plugin plugin : orderedPlugins) {
      plugin.onDispatchTouchEvent(touchEvent);
    }
    // A consumed touch never reaches the view hierarchy.
    return touchEvent.isConsumed() || super.dispatchTouchEvent(ev);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    keyEvent.setEvent(event);
    for (Plugin plugin : orderedPlugins) {
      plugin.onKeyDown(keyEvent);
    }
    // A plugin that consumes a key also chooses the value returned, which may be false.
    return keyEvent.isConsumed() ? keyEvent.getValue() : super.onKeyDown(keyCode, event);
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    keyEvent.setEvent(event);
    for (Plugin plugin : orderedPlugins) {
      plugin.onKeyUp(keyEvent);
    }
    return keyEvent.isConsumed() ? keyEvent.getValue() : super.onKeyUp(keyCode, event);
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    for (Plugin plugin : orderedPlugins) {
      plugin.onConfigurationChanged(newConfig);
    }
  }

  /**
   * The SD card grant and the do-not-disturb access are asked from the settings screen, and their
   * answers come back here.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == SD_CARD_PERMISSION_REQUEST_CODE) {
      if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
        // Keeps the read and write grant on the picked URI past this process and across restarts,
        // so the card stays usable later.
        getContentResolver().takePersistableUriPermission(data.getData(),
            Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        dispatcher.dispatch(new SdcardPermissionGrantedAction(data.getData()));
      } else {
        // A refused picker puts the storage setting back on internal storage; the card is still in.
        dispatcher.dispatch(new ResetStorageSettingAction(true));
      }
    } else if (requestCode == CameraSettingsFragment.DO_NOT_DISTURB_PERMISSION_REQUEST_CODE) {
      // The state is read from NotificationManager instead of resultCode, so the action carries
      // the actual access state.
      NotificationManager notificationManager = getSystemService(NotificationManager.class);
      dispatcher.dispatch(new DoNotDisturbPermissionChangedAction(
          notificationManager.isNotificationPolicyAccessGranted()));
    }
  }

  /**
   * The component that injects the fragments of this activity.
   */
  public CameraComponent getComponent() {
    return component;
  }

  public AppComponent getAppComponent() {
    return appComponent;
  }

  /**
   * The activity-wide values of the camera component.
   */
  public static class ActivityModule {
    private final Activity activity;

    public ActivityModule(Activity activity) {
      this.activity = activity;
    }

    Activity provideActivity() {
      return activity;
    }
  }
}

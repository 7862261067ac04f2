/*
 * Builds the camera settings screen as a preference fragment and keeps it in sync with the app's
 * stores. On the first camera-opened state it adds fixed preference categories, then one switch or
 * list preference per setting that has a view definition, sorted by priority. Reactive
 * subscriptions then refresh those preferences on store changes. They also ask for SD-card or
 * notification-policy access when the storage position or the record-without-interruptions value
 * changes, and they enable or disable the storage preference on dispatcher actions. A toolbar with
 * restore-defaults, about and send-logs items is put at the top of the root view. All
 * subscriptions share one composite disposable that is cleared when the view is destroyed; the
 * fake navigation bar is updated at that point.
 */
package com.bq.camera3.camera.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.FileProvider;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toolbar;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bq.camera3.about.LibrariesList;
import com.bq.camera3.camera.core.RootViewControllerPlugin;
import com.bq.camera3.camera.hardware.CameraState;
import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.session.output.CameraMode;
import com.bq.camera3.camera.hardware.session.output.video.DoNotDisturbPermissionChangedAction;
import com.bq.camera3.camera.misc.GestureNavigationSettings;
import com.bq.camera3.camera.misc.ScreenBrightnessPlugin;
import com.bq.camera3.camera.settings.settingsvalues.PhotoSettingsValues;
import com.bq.camera3.camera.settings.views.PreferenceViewDefinition;
import com.bq.camera3.camera.settings.views.SettingListPreference;
import com.bq.camera3.camera.settings.views.SettingSwitchPreference;
import com.bq.camera3.camera.storage.EnableStorageSettingAction;
import com.bq.camera3.camera.storage.ResetStorageSettingAction;
import com.bq.camera3.camera.storage.SdStorageController;
import com.bq.camera3.camera.storage.StorageStore;
import com.bq.camera3.common.MainActivity;
import com.bq.camera3.common.log.FileLogger;
import com.bq.camera3.common.log.LoggerStore;
import com.bq.camera3.flux.Dispatcher;
import com.bq.camera3.flux.FluxUtil;
import com.bq.camera3.flux.Store;
import com.bq.camera3.util.DeviceUtils;
import com.bq.camera3.util.ValueFormatter;
import com.infinix.bqcamera.R;
import com.mikepenz.aboutlibraries.LibsBuilder;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * The dependency fields are only filled in by the activity component in onViewCreated, so no
 * store, plugin or dispatcher may be used before that call.
 */
public class CameraSettingsFragment extends PreferenceFragment {
  /**
   * Tag that isSettingsFragmentOpened looks up in the activity's fragment manager; the fragment
   * must be added under this tag for that check to find it.
   */
  public static final String TAG = "camera_settings_fragment";

  /**
   * Request code passed with the notification-policy settings intent; the activity, not this
   * fragment, starts that intent, so the result goes to the activity.
   */
  public static final int DO_NOT_DISTURB_PERMISSION_REQUEST_CODE = 101;
  /**
   * FileProvider authority used to turn log files into content URIs; getUriForFile throws if no
   * provider is declared for it.
   */
  private static final String AUTHORITY = "com.infinix.bqcamera.provider";

  @Retention(RetentionPolicy.SOURCE)
  public @interface SettingCategories {
  }

  /**
   * Keys given to the PreferenceCategory objects with setKey; a view definition's category id must
   * equal one of the keys that is added, or addPreferenceToCategory finds no category.
   */
  public static final String CATEGORY_PHOTO_FORMAT = "0";
  public static final String CATEGORY_VIDEO_FORMAT = "1";
  public static final String CATEGORY_FILE = "2";
  public static final String CATEGORY_VOLUME = "3";
  public static final String CATEGORY_PREVIEW = "4";
  public static final String CATEGORY_OTHER = "5";
  public static final String CATEGORY_TUNING = "6";

  /**
   * Holds every subscription made in onViewCreated through track; onDestroyView calls clear, not
   * dispose, so the same container can take new subscriptions if the view is created again.
   */
  private final CompositeDisposable disposables = new CompositeDisposable();

  @BindView(R.id.content_container)
  View contentOverlayContainer;
  private Toolbar toolbar;
  /**
   * Fake navigation bar view taken from the root view controller plugin; this fragment only
   * changes its visibility and never creates or removes it.
   */
  private View fakeNavBar;

  /**
   * Package-private so CameraSettingsFragment_MembersInjector can assign them directly.
   */
  SettingsStore settingsStore;
  CameraStore cameraStore;
  LoggerStore loggerStore;
  SdStorageController sdStorageController;
  StorageStore storageStore;
  ScreenBrightnessPlugin screenBrightnessPlugin;
  RootViewControllerPlugin rootViewControllerPlugin;
  Dispatcher dispatcher;

  private void track(final Disposable disposable) { disposables.add(disposable); }
  /**
   * Filled once by initializeAndSortViewPreferences and read by updatePreferences; it stays null
   * until the first opened-camera state builds the preferences.
   */
  private List<PreferenceViewDefinition.ViewPreference> viewPreferenceList;

  /**
   * True only when the fragment registered under TAG is of this type; false when nothing is
   * registered under the tag.
   */
  public static boolean isSettingsFragmentOpened(Activity activity) {
    return activity.getFragmentManager().findFragmentByTag(TAG) instanceof CameraSettingsFragment;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // The cast requires the host to be MainActivity; its component sets the injected fields, which
    // every step below depends on.
    final MainActivity activity = (MainActivity) getActivity();
    activity.setTheme(R.style.SettingsFragmentTheme);
    activity.getComponent().injectSettingsFragment(this);
    // Binds against the activity, so the content container is looked up in the activity's view
    // hierarchy, not in this fragment's view.
    ButterKnife.bind(this, activity);
    view.setBackgroundResource(R.color.settings_fragment_background);

    fakeNavBar = rootViewControllerPlugin.getFakeNavBar();
    // Keeps the window layout inside the system bars while settings are shown; updateNavBar may
    // add the flag back when the view is destroyed.
    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

    // take(1) makes this run once, so the categories and preferences are added a single time even
    // if the camera later reopens; with no SD card present, the storage preference starts
    // disabled.
    track(cameraStore.flowable()
        .filter((Predicate<CameraState>) state -> state.status == CameraState.CameraStatus.OPENED)
        .take(1L)
        .subscribe((Consumer<CameraState>) state -> {
          initializeAndSortViewPreferences();
          if (!storageStore.state().sdPresent) {
            enableStorageSetting(false);
          }
        }));

    // Any change in either store refreshes every preference view while the camera is open.
    // debounce merges bursts: three changes 30 ms apart cause one refresh 100 ms after the last.
    // observeOn moves the refresh to the main thread because it touches views.
    track(FluxUtil.combined(settingsStore, cameraStore)
        .filter((Predicate<Store<?>>) store -> cameraStore.state().status == CameraState.CameraStatus.OPENED)
        .debounce(100L, TimeUnit.MILLISECONDS)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe((Consumer<Store<?>>) store -> updatePreferences()));

    // distinctUntilChanged drops repeated storage positions, and scan pairs each value with the
    // previous one. The first value only seeds scan, so the position already set when the screen
    // opens never triggers a request. Only an INTERNAL to EXTERNAL switch does, and only while an
    // SD card is present and no root URI permission is stored.
    track(settingsStore.flowable()
        .filter((Predicate<SettingsState>) state -> cameraStore.state().status == CameraState.CameraStatus.OPENED)
        .map((Function<SettingsState, PhotoSettingsValues.StorageValues>) state ->
            state.getValueOf(Settings.StoragePosition.class))
        .distinctUntilChanged()
        .scan((previous, current) -> {
          if (previous.equals(PhotoSettingsValues.StorageValues.INTERNAL)
              && current.equals(PhotoSettingsValues.StorageValues.EXTERNAL)
              && storageStore.state().sdPresent
              && storageStore.state().rootUriPermission == null) {
            obtainPermissions();
          }
          return current;
        })
        .subscribe());

    // Same previous/current pairing for the record-without-interruptions flag: only a
    // false-to-true change can ask for access, and only if it is not already granted. Unlike the
    // storage watcher, this one is not gated on the camera being open.
    track(settingsStore.flowable()
        .map((Function<SettingsState, Boolean>) state ->
            state.getValueOf(Settings.RecordWithoutInterruptions.class))
        .distinctUntilChanged()
        .scan((previous, current) -> {
          if (!previous && current) {
            NotificationManager notificationManager = (NotificationManager)
                getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            if (!notificationManager.isNotificationPolicyAccessGranted()) {
              requestDoNotDisturbPermission();
            }
          }
          return current;
        })
        .subscribe());

    // ResetStorageSettingAction carries whether to enable the storage preference;
    // EnableStorageSettingAction always enables it.
    track(dispatcher.subscribe(ResetStorageSettingAction.class, action ->
        enableStorageSetting(action.enableSetting)));
    track(dispatcher.subscribe(EnableStorageSettingAction.class, action ->
        enableStorageSetting(true)));

    // Runs on every view creation, so each new root view gets a newly built toolbar.
    configureToolbar();
  }

  @Override public void onResume() {
    super.onResume();
    // Brightness application is paused here and resumed in onPause, so the two calls stay paired
    // across each resume/pause cycle.
    screenBrightnessPlugin.pauseBrightnessApplication();
    // Applied again on each resume, not only once at creation.
    hideSystemUi();
  }

  @Override public void onPause() {
    super.onPause();
    screenBrightnessPlugin.resumeBrightnessApplication();
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    // Clearing here stops store and dispatcher callbacks from touching preferences after the view
    // is gone.
    disposables.clear();
    checkIfUpdateNavBar();
  }

  /**
   * Video modes leave the window flag and fake bar as they are; otherwise the front or rear format
   * setting is chosen from the current camera's facing.
   */
  private void checkIfUpdateNavBar() {
    if (settingsStore.getValueOf(Settings.CameraMode.class).isVideo()) {
      return;
    }
    if (cameraStore.getCurrentCapabilities().isFrontFacing()) {
      updateNavBar(Settings.CameraFormatFront.class);
    } else {
      updateNavBar(Settings.CameraFormatRear.class);
    }
  }

  private void updateNavBar(
      Class<? extends SimpleSetting<PhotoSettingsValues.CameraFormatValues>> cameraFormatSetting) {
    // && binds tighter than ||, so this reads: a non-panorama photo mode with the EIGHTEEN_NINE
    // format, or panorama mode. Either case lets the layout extend past the system bars and shows
    // the fake bar. Otherwise the flag is cleared, and the fake bar is shown only when gesture
    // navigation is on.
    if (settingsStore.getValueOf(Settings.CameraMode.class).isNonPanoramaPhoto()
        && settingsStore.match(cameraFormatSetting, PhotoSettingsValues.CameraFormatValues.EIGHTEEN_NINE)
        || settingsStore.match(Settings.CameraMode.class, CameraMode.PANORAMA)) {
      getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
      fakeNavBar.setVisibility(View.VISIBLE);
    } else {
      getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
      if (GestureNavigationSettings.isGestureNavigationEnabled(getActivity().getContentResolver())) {
        fakeNavBar.setVisibility(View.VISIBLE);
      } else {
        fakeNavBar.setVisibility(View.GONE);
      }
    }
  }

  private void hideSystemUi() {
    final View decorView = getActivity().getWindow().getDecorView();
    // By default both the status bar and the navigation bar are hidden in sticky immersive mode;
    // devices whose profile reports a navigation bar get only the fullscreen and sticky flags, so
    // their navigation bar stays visible.
    int flags = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        | View.SYSTEM_UI_FLAG_FULLSCREEN
        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    if (DeviceUtils.getDeviceProfile().hasNavigationBar) {
      flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
          | View.SYSTEM_UI_FLAG_FULLSCREEN
          | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    }
    decorView.setSystemUiVisibility(flags);
    final int finalFlags = flags;
    // Whenever the fullscreen flag is cleared, the same flags are applied again; finalFlags exists
    // because the lambda needs an effectively final copy of flags.
    decorView.setOnSystemUiVisibilityChangeListener(visibility -> {
      if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
        decorView.setSystemUiVisibility(finalFlags);
      }
    });
  }

  private void obtainPermissions() {
    // Starts the controller's permission intent only when no root URI is persisted, with request
    // code 100 on the activity.
    if (sdStorageController.getPersistedRootUri() == null) {
      final Intent intent = sdStorageController.getPermissionIntent();
      getActivity().startActivityForResult(intent, 100);
    }
  }

  private void enableStorageSetting(boolean enable) {
    // When the categories do not exist yet the lookup returns null and nothing changes; a storage
    // setting without a view definition would throw inside getPreferenceBySetting.
    final Preference storagePreference =
        getPreferenceBySetting((settingsStore.state()).settings.get(Settings.StoragePosition.class));

    if (storagePreference != null) {
      storagePreference.setEnabled(enable);
    }
  }

  /**
   * Cancel and dismissal both dispatch the current grant state, so a refusal is still reported;
   * accept only opens the system notification-policy screen and dispatches nothing here.
   */
  private void requestDoNotDisturbPermission() {
    final Activity activity = getActivity();
    final CameraSettingsFragment fragment = this;

    new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.SecondaryTheme))
        .setMessage(R.string.dialog_do_not_disturb_permission)
        .setPositiveButton(R.string.dialog_do_not_disturb_accept_button, (dialog, id) -> {
          Intent intent = new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
          fragment.getActivity().startActivityForResult(
              intent, DO_NOT_DISTURB_PERMISSION_REQUEST_CODE);
          dialog.dismiss();
        })
        .setNegativeButton(R.string.cancel, (dialog, id) -> {
          NotificationManager notificationManager =
              (NotificationManager) fragment.getActivity().getSystemService(
                  Context.NOTIFICATION_SERVICE);
          fragment.dispatcher.dispatchOnUi(
              new DoNotDisturbPermissionChangedAction(
                  notificationManager.isNotificationPolicyAccessGranted()));
          dialog.dismiss();
        })
        .setOnCancelListener(dialogInterface -> {
          NotificationManager notificationManager =
              (NotificationManager) fragment.getActivity().getSystemService(
                  Context.NOTIFICATION_SERVICE);
          fragment.dispatcher.dispatchOnUi(
              new DoNotDisturbPermissionChangedAction(
                  notificationManager.isNotificationPolicyAccessGranted()));
          dialogInterface.dismiss();
        })
        .show();
  }

  private void configureToolbar() {
    // A new Toolbar is built on each call, so its menu starts empty, the size check passes and the
    // menu is inflated.
    toolbar = new Toolbar(this.getActivity());
    final LinearLayout.LayoutParams layoutParams =
        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
    toolbar.setLayoutParams(layoutParams);
    toolbar.setPopupTheme(R.style.BaseTheme);
    toolbar.setBackgroundColor(getResources().getColor(R.color.settings_fragment_action_bar));
    toolbar.setElevation(getResources().getDimension(R.dimen.toolbar_default_elevation));
    toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_arrow_back_dark));
    toolbar.setTitle(getString(R.string.camera_menu_settings_label));
    toolbar.setOverflowIcon(getResources().getDrawable(R.drawable.ic_overflow_dark));
    if (toolbar.getMenu().size() == 0) {
      toolbar.inflateMenu(R.menu.settings_fragment);
      // When the device profile has logs disabled, the send-logs item is removed before listeners
      // are attached, so it never gets one.
      if (!DeviceUtils.getDeviceProfile().logsEnabled) {
        toolbar.getMenu().removeItem(R.id.send_logs);
      }
    }
    // Each item gets a listener that switches on the clicked id; true marks the click handled, and
    // unknown ids return false.
    for (int i = 0; i < toolbar.getMenu().size(); i++) {
      MenuItem item = toolbar.getMenu().getItem(i);
      item.setOnMenuItemClickListener((MenuItem item1) -> {
        switch (item1.getItemId()) {
          case R.id.restore_default:
            dispatcher.dispatch(new RestoreSettingsToDefaultValuesAction());
            return true;
          case R.id.about:
            presentAbout();
            return true;
          case R.id.send_logs:
            showDialogToSendLogFiles();
            return true;
          default:
            return false;
        }
      });
    }

    getActivity().setActionBar(toolbar);
    toolbar.setNavigationOnClickListener(view -> getActivity().onBackPressed());

    ViewGroup rootView = (ViewGroup) getView();
    // Index 0 puts the toolbar above the preference list; the cast requires the fragment's root
    // view to be a ViewGroup.
    rootView.addView(toolbar, 0);
  }

  private void showDialogToSendLogFiles() {
    // Flushing first writes buffered lines so the current log file is complete before it is listed
    // or shared.
    final FileLogger fileLogger = loggerStore.state().fileLogger;
    if (fileLogger != null) {
      fileLogger.flush();
    }
    // Obtain list of files ordered by modification date.
    final File[] listedFiles = loggerStore.state().logDirectory.listFiles();
    // listFiles returns null when the directory is missing or unreadable; the empty array lets the
    // dialog open with no entries.
    final File[] files = listedFiles != null ? listedFiles : new File[0];
    final CharSequence[] names = new CharSequence[files.length];
    final boolean[] checked = new boolean[files.length];
    // The first slot is pre-checked before sorting, and after the sort below index 0 is the newest
    // file, so the entry labelled "Current" starts selected. An empty or missing log directory
    // yields an empty list.
    if (files.length > 0) {
      checked[0] = true;
    }
    // The negated comparison sorts newest first: modification times 300, 100, 200 come out as 300,
    // 200, 100.
    Arrays.sort(files, (f, s) -> -Long.compare(f.lastModified(), s.lastModified()));
    long now = System.currentTimeMillis();
    for (int i = 0; i < names.length; i++) {
      long millisOld = now - files[i].lastModified();
      // replaceAll strips every match of the prefix and the suffix, and the bracketed part is
      // Current for index 0 or the file's age from formatElapsedTime.
      names[i] =
          String.format("%s\n[%s]", files[i].getName().replaceAll("camera-|\\.txt", ""),
              i == 0 ? "Current" : ValueFormatter.formatElapsedTime(millisOld));
    }

    final Activity activity = getActivity();

    new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.SecondaryTheme))
        .setTitle(R.string.send_logs_dialog_title)
        .setNeutralButton(R.string.send_logs_delete_all, (dialog, id) -> {
          // Skip 0, the current log file.
          for (int i = 1; i < files.length; i++) {
            files[i].delete();
          }
        })
        .setNegativeButton(R.string.send_logs_delete_selected, (dialog, id) -> {
          // Skip 0, the current log file.
          for (int i = 1; i < files.length; i++) {
            if (checked[i]) {
              files[i].delete();
            }
          }
        })
        .setPositiveButton(R.string.send_logs_send, (dialog, id) -> {
          // checked is kept up to date by the multi-choice listener, so it holds the user's
          // choices at click time; the current file can be shared, and with nothing checked
          // nothing is sent.
          final ArrayList<Uri> uris = new ArrayList<>();
          for (int i = 0; i < files.length; i++) {
            if (checked[i]) {
              final Uri uri = FileProvider.getUriForFile(getContext(), AUTHORITY, files[i]);
              uris.add(uri);
            }
          }
          if (uris.isEmpty()) {
            return;
          }
          final Intent send = buildIntent(uris);
          // resolveActivity guards against no app handling the share intent, since startActivity
          // would otherwise throw ActivityNotFoundException.
          if (send.resolveActivity(getActivity().getPackageManager()) != null) {
            getActivity().startActivity(send);
          } else {
            Timber.e("Cannot find an app to share the logs");
          }
          dialog.dismiss();
        })
        .setMultiChoiceItems(names, checked, (dialog, which, isChecked) -> checked[which] = isChecked)
        .show();
  }

  private void presentAbout() {
    // Opens the about-libraries screen built from LibrariesList's fields, adds rxjava to the list
    // and leaves out the two named libraries.
    new LibsBuilder()
        .withFields(LibrariesList.class.getFields())
        .withActivityTitle(this.getResources().getString(R.string.pref_about))
        .withAboutAppName(this.getResources().getString((R.string.app_name)))
        .withAboutIconShown(true)
        .withAboutVersionShown(true)
        .withLicenseShown(true)
        .withActivityTheme(R.style.AboutLibrariesTheme)
        .withSortEnabled(true)
        .withLibraries(new String[]{"rxjava"})
        .withExcludedLibraries("fastadapter", "AndroidIconics")
        .start(this.getActivity());
  }

  private void initializeAndSortViewPreferences() {
    // The XML preferences are added before the categories, so they come first on the screen.
    this.addPreferencesFromResource(R.xml.settings_menu_preferences);
    final PreferenceScreen settingScreen = this.getPreferenceScreen();

    // Each category's key is one of the CATEGORY_ constants, and addPreferenceToCategory and
    // getPreferenceBySetting find categories by that key.
    final PreferenceCategory photoFormatCategory = new PreferenceCategory(settingScreen.getContext());
    photoFormatCategory.setTitle(getActivity().getString(R.string.settings_category_format_title));
    photoFormatCategory.setKey(CATEGORY_PHOTO_FORMAT);
    settingScreen.addPreference(photoFormatCategory);

    final PreferenceCategory videoResolutionCategory =
        new PreferenceCategory(settingScreen.getContext());
    videoResolutionCategory.setTitle(getActivity()
        .getString(R.string.settings_video_category_resolution_title));
    videoResolutionCategory.setKey(CATEGORY_VIDEO_FORMAT);
    settingScreen.addPreference(videoResolutionCategory);

    final PreferenceCategory fileCategory = new PreferenceCategory(settingScreen.getContext());
    fileCategory.setTitle(getActivity()
        .getString(R.string.settings_category_storage_title));
    fileCategory.setKey(CATEGORY_FILE);
    settingScreen.addPreference(fileCategory);

    final PreferenceCategory volumeCategory = new PreferenceCategory(settingScreen.getContext());
    volumeCategory.setTitle(getActivity().getString(R.string.settings_category_volumekeys_title));
    volumeCategory.setKey(CATEGORY_VOLUME);
    settingScreen.addPreference(volumeCategory);

    final PreferenceCategory previewCategory = new PreferenceCategory(settingScreen.getContext());
    previewCategory.setTitle(getString(R.string.settings_category_preview_title));
    previewCategory.setKey(CATEGORY_PREVIEW);
    settingScreen.addPreference(previewCategory);

    final PreferenceCategory miscellaneousCategory =
        new PreferenceCategory(settingScreen.getContext());
    miscellaneousCategory.setTitle(getActivity().getString(R.string.settings_category_other_title));
    miscellaneousCategory.setKey(CATEGORY_OTHER);
    settingScreen.addPreference(miscellaneousCategory);

    List<PreferenceViewDefinition> preferences = new ArrayList<>();
    // Settings without a view definition get no preference on screen.
    for (Map.Entry entry : settingsStore.state().settings.entrySet()) {
      if (((Setting<?>) entry.getValue()).preferenceViewDefinition() == null) {
        continue;
      }
      preferences
          .add(((Setting<?>) entry.getValue()).preferenceViewDefinition());
    }

    // Lower priority values come first: priorities 30, 10, 20 are added as 10, 20, 30, which also
    // sets their order within each category.
    Collections.sort(preferences, (lhs, rhs) -> lhs.getPriority() - rhs.getPriority());
    viewPreferenceList = new ArrayList<>(preferences.size());
    for (PreferenceViewDefinition preferenceDefinition : preferences) {
      PreferenceViewDefinition.ViewPreference viewPreference;
      // Definitions are treated as either switch or list; anything that is not a switch definition
      // is cast to the list type.
      if (preferenceDefinition instanceof PreferenceViewDefinition.SwitchPreferenceViewDefinition) {
        viewPreference = new SettingSwitchPreference(getActivity(),
            (PreferenceViewDefinition.SwitchPreferenceViewDefinition) preferenceDefinition);
      } else {
        viewPreference = new SettingListPreference(getActivity(),
            (PreferenceViewDefinition.ListPreferenceViewDefinition) preferenceDefinition);
      }
      viewPreferenceList.add(viewPreference);
      addPreferenceToCategory(viewPreference);
    }
  }

  private void addPreferenceToCategory(PreferenceViewDefinition.ViewPreference preference) {
    // The category is found by key on the whole screen, and the cast to Preference requires each
    // ViewPreference to also be a Preference.
    String categoryId = preference.getPreferenceViewDefinition().getCategoryId();

    PreferenceCategory category = (PreferenceCategory) getPreferenceScreen()
        .findPreference(categoryId);

    category.addPreference((Preference) preference);
  }

  /**
   * Throws when the setting has no view definition and returns null before the categories exist;
   * otherwise it searches the category using the definition's title as the key.
   */
  private Preference getPreferenceBySetting(Setting setting) {
    PreferenceViewDefinition viewDefinition = setting.preferenceViewDefinition();
    if (viewDefinition == null) {
      throw new NullPointerException("This preference has no view definition");
    }

    PreferenceCategory cat = (PreferenceCategory) this.findPreference(
        viewDefinition.getCategoryId());

    if (cat == null) {
      Timber.w("The preferences have not been initialized yet");
      return null;
    }
    return cat.findPreference(viewDefinition.getTitle());
  }

  private void updatePreferences() {
    // Each view preference is refreshed from the current state's entry for its setting's class.
    for (PreferenceViewDefinition.ViewPreference pref : viewPreferenceList) {
      PreferenceViewDefinition pd = pref.getPreferenceViewDefinition();
      if (pd != null) {
        pref.update(settingsStore.state().settings.get(pd.getSetting().getClass()));
      }
    }
  }

  /**
   * Addresses the share to the configured email with a subject. setType runs once per URI, so the
   * last file's MIME type is kept. The read grant lets the receiving app open the content URIs.
   */
  private Intent buildIntent(ArrayList<Uri> uris) {
    final ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(getActivity())
        .setEmailTo(new String[]{getString(R.string.send_logs_to_email)})
        .setSubject(getString(R.string.send_logs_email_subject));
    for (int i = 0; i < uris.size(); i++) {
      builder.setType(getActivity().getContentResolver().getType(uris.get(i)))
          .addStream(uris.get(i));
    }
    return builder.getIntent().addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
  }
}

package com.bq.camera3.photos;

import android.app.Activity;

import com.infinix.bqcamera.R;

/**
 * Mode associated with a processed image
 */
public enum SpecialType {
  /**
   * UNKNOWN and NONE carry 0 for every resource and no configuration, so getConfiguration throws
   * for them.
   */
  UNKNOWN,
  NONE,
  /**
   * All three badge types set no edit, interact or launch activity, so their activity-name getters
   * return null.
   */
  HDR_TYPE(
      R.string.processing_badge_hdr_title,
          R.string.processing_badge_hdr_description,
          R.drawable.ic_hdr_on,
          null,
          null,
          null,
      SpecialTypeConfiguration.BADGE),
  PHOTOSOLID_TYPE(
      R.string.processing_badge_lowlight_title,
      R.string.processing_badge_lowlight_description,
      R.drawable.ic_flash_on,
      null,
      null,
      null,
      SpecialTypeConfiguration.BADGE),
  PORTRAIT_TYPE(
      R.string.processing_badge_bokeh_title,
      R.string.processing_badge_bokeh_description,
      R.drawable.ic_skin,
      null,
      null,
      null,
      SpecialTypeConfiguration.BADGE);

  final int nameResourceId;
  final int descriptionResourceId;
  final int iconResourceId;
  private final Class<? extends Activity> editActivityClass;
  private final Class<? extends Activity> interactActivityClass;
  private Class<? extends Activity> launchActivityClass;
  private final SpecialTypeConfiguration configuration;

  /**
   * Used by constants with no display data or configuration.
   */
  SpecialType() {
    this(0, 0, 0, null, null, null, null);
  }

  SpecialType(
      int nameResourceId,
      int descriptionResourceId,
      int iconResourceId,
      Class<? extends Activity> editActivityClass,
      Class<? extends Activity> interactActivityClass,
      Class<? extends Activity> runtimeActivityClass,
      SpecialTypeConfiguration configuration) {
    this.nameResourceId = nameResourceId;
    this.descriptionResourceId = descriptionResourceId;
    this.iconResourceId = iconResourceId;
    this.editActivityClass = editActivityClass;
    this.interactActivityClass = interactActivityClass;
    this.launchActivityClass = runtimeActivityClass;
    this.configuration = configuration;
    // Each configured constant registers itself with its configuration as the enum is initialized.
    if (configuration != null) {
      configuration.addSpecialType(this);
    }
  }

  /**
   * Returns the configuration of this type; throws if it has none.
   */
  SpecialTypeConfiguration getConfiguration() {
    // Callers must not ask UNKNOWN or NONE for a configuration.
    if (this.configuration == null) {
      throw new UnsupportedOperationException();
    } else {
      return this.configuration;
    }
  }

  /**
   *
   * @return Class name of the activity that will be used to launch the edit action.
   */
  String getEditActivityName() {
    return getClassName(editActivityClass);
  }

  /**
   *
   * @return Class name of the activity that will be used to launch the
   * interactive action.
   */
  String getInteractActivityName() {
    return getClassName(interactActivityClass);
  }


  /**
   *
   * @return Class name of the activity that will be used to run the
   * action.
   */
  String getLaunchActivityName() {
    return getClassName(launchActivityClass);
  }

  /**
   * @return null if no class for this action, Class name otherwise.
   */
  private static String getClassName(final Class<? extends Activity> activityClass) {
    if (activityClass == null) {
      return null;
    }
    return activityClass.getName();
  }
}

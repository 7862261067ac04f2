/*
 * Holds two groups of named int constants, one nested class with drawable-named entries and one
 * with string-named entries, so other code can refer to each entry by field name instead of a
 * literal number. Every field is a static final int set by a constant expression, so Java inlines
 * its value into any class that reads it at compile time. A changed value here reaches callers
 * only once they are recompiled too.
 */
package com.google.android.gms.resources;

public final class Resources2
{
  /**
   * Serves only as a namespace for constants and declares no instance fields or methods.
   */
  public static final class Drawables
  {
    /**
     * From here to the last text_light entry, values rise by exactly one in field order.
     */
    public static final int common_full_open_on_phone = 2131230813;
    public static final int common_google_signin_btn_icon_dark = 2131230814;
    public static final int common_google_signin_btn_icon_dark_focused = 2131230815;
    public static final int common_google_signin_btn_icon_dark_normal = 2131230816;
    public static final int common_google_signin_btn_icon_dark_normal_background = 2131230817;
    public static final int common_google_signin_btn_icon_disabled = 2131230818;
    public static final int common_google_signin_btn_icon_light = 2131230819;
    public static final int common_google_signin_btn_icon_light_focused = 2131230820;
    public static final int common_google_signin_btn_icon_light_normal = 2131230821;
    public static final int common_google_signin_btn_icon_light_normal_background = 2131230822;
    public static final int common_google_signin_btn_text_dark = 2131230823;
    public static final int common_google_signin_btn_text_dark_focused = 2131230824;
    public static final int common_google_signin_btn_text_dark_normal = 2131230825;
    public static final int common_google_signin_btn_text_dark_normal_background = 2131230826;
    public static final int common_google_signin_btn_text_disabled = 2131230827;
    public static final int common_google_signin_btn_text_light = 2131230828;
    public static final int common_google_signin_btn_text_light_focused = 2131230829;
    public static final int common_google_signin_btn_text_light_normal = 2131230830;
    public static final int common_google_signin_btn_text_light_normal_background = 2131230831;
    /**
     * The numbering jumps here instead of continuing by one, so no code should derive one
     * identifier from another by adding an offset.
     */
    public static final int googleg_disabled_color_18 = 2131230838;
    public static final int googleg_standard_color_18 = 2131230839;
  }

  /**
   * Like the drawable group, this is a pure holder of compile-time constants with no behaviour.
   */
  public static final class Strings
  {
    public static final int common_google_play_services_enable_button = 2131755051;
    public static final int common_google_play_services_enable_text = 2131755052;
    public static final int common_google_play_services_enable_title = 2131755053;
    public static final int common_google_play_services_install_button = 2131755054;
    public static final int common_google_play_services_install_text = 2131755055;
    public static final int common_google_play_services_install_title = 2131755056;
    public static final int common_google_play_services_notification_channel_name = 2131755057;
    public static final int common_google_play_services_notification_ticker = 2131755058;
    /**
     * One value is skipped between the notification ticker and this entry, another gap in the
     * sequence.
     */
    public static final int common_google_play_services_unsupported_text = 2131755060;
    public static final int common_google_play_services_update_button = 2131755061;
    public static final int common_google_play_services_update_text = 2131755062;
    public static final int common_google_play_services_update_title = 2131755063;
    public static final int common_google_play_services_updating_text = 2131755064;
    public static final int common_google_play_services_wear_update_text = 2131755065;
    public static final int common_open_on_phone = 2131755066;
    public static final int common_signin_button_text = 2131755067;
    public static final int common_signin_button_text_long = 2131755068;
  }
}

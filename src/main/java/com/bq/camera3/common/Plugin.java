/*
 * Declares the callbacks a camera plugin receives as the host activity moves through its
 * lifecycle, plus hooks for back presses, touches, keys, new intents and configuration changes.
 */
package com.bq.camera3.common;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

public interface Plugin {
  void onCreate(Activity activity, Bundle savedInstanceState);
  void onPostCreate();
  void onCreateDynamicView();
  void onStart();
  void onResume();
  void onSaveInstanceState(Bundle outState);
  void onPause();
  void onStop();
  void onDestroyDynamicView();
  void onDestroy();
  /**
   * Back presses and touches arrive wrapped in a SharedEvent, so at most one plugin can consume
   * each, and a second consume throws IllegalStateException.
   */
  void onBackPressed(SharedEvent<Void> event);
  void onNewIntent(Intent intent);
  void onDispatchTouchEvent(SharedEvent<MotionEvent> motionEvent);
  /**
   * Key events carry a Boolean result slot that a handling plugin fills through
   * ResultEvent.consume(value).
   */
  void onKeyDown(ResultEvent<KeyEvent, Boolean> event);
  void onKeyUp(ResultEvent<KeyEvent, Boolean> event);
  PluginProperties getProperties();
  void onPluginsCreated();
  void onConfigurationChanged(Configuration newConfig);
}

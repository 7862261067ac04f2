/*
 * Gives plugins empty callbacks plus two pieces of state: the activity, stored by onCreate, and a
 * set of tracked subscriptions, which onDestroy disposes. Subclasses overriding either method must
 * call super, or activity stays null or their subscriptions outlive the activity.
 */
package com.bq.camera3.common;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.bq.camera3.camera.app.App;
import com.bq.camera3.camera.app.AppComponent;
import com.bq.camera3.flux.Dispatcher;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * A {@link Plugin} that does nothing on each callback, so a plugin overrides only what it needs.
 * It keeps the activity it was created with and the subscriptions it tracks, which are cancelled
 * when the activity is destroyed.
 */
public abstract class SimplePlugin implements Plugin {

  /**
   * Set by {@link SimplePlugin_MembersInjector} right after the plugin is built.
   */
  protected Dispatcher dispatcher;
  /**
   * Null until onCreate; getAppComponent dereferences it, so it fails before then.
   */
  protected Activity activity;
  private final CompositeDisposable compositeDisposable = new CompositeDisposable();

  protected AppComponent getAppComponent() {
    return ((App) activity.getApplication()).getAppComponent();
  }

  /**
   * Adds a subscription that will be cancelled in {@link #onDestroy()}.
   */
  protected void track(Disposable disposable) {
    compositeDisposable.add(disposable);
  }

  protected void cancelSubscriptions() {
    // clear disposes the tracked subscriptions but leaves the container usable, so a plugin can
    // cancel early and track again.
    compositeDisposable.clear();
  }

  @Override public void onCreate(Activity activity, Bundle savedInstanceState) {
    this.activity = activity;
  }

  @Override public void onPostCreate() {
  }

  @Override public void onCreateDynamicView() {
  }

  @Override public void onStart() {
  }

  @Override public void onResume() {
  }

  @Override public void onSaveInstanceState(Bundle outState) {
  }

  @Override public void onPause() {
  }

  @Override public void onStop() {
  }

  @Override public void onDestroyDynamicView() {
  }

  @Override public void onDestroy() {
    // MainActivity calls this after every plugin's onDestroyDynamicView.
    cancelSubscriptions();
  }

  @Override public void onBackPressed(SharedEvent<Void> event) {
  }

  @Override public void onNewIntent(Intent intent) {
  }

  @Override public void onDispatchTouchEvent(SharedEvent<MotionEvent> motionEvent) {
  }

  @Override public void onKeyDown(ResultEvent<KeyEvent, Boolean> event) {
  }

  @Override public void onKeyUp(ResultEvent<KeyEvent, Boolean> event) {
  }

  @Override public PluginProperties getProperties() {
    // Plugins that don't override this all sort with the MEDIUM value.
    return PluginProperties.MEDIUM;
  }

  @Override public void onPluginsCreated() {
  }

  @Override public void onConfigurationChanged(Configuration newConfig) {
  }
}

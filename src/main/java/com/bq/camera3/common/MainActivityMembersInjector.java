/*
 * Fills the plugins map and the previewPlugin field of an already constructed MainActivity from
 * two providers. The constructor and create only store the providers, and nothing is fetched until
 * injectMembers runs. Each injectMembers call asks both providers again, so what the activity
 * receives depends on whether those providers cache their values.
 */
package com.bq.camera3.common;

import com.bq.camera3.camera.preview.PreviewPlugin;

import dagger.MembersInjector;

import java.util.Map;

import javax.inject.Provider;

public final class MainActivityMembersInjector implements MembersInjector<MainActivity> {
  private final Provider<Map<Class<?>, Plugin>> pluginMapProvider;

  private final Provider<PreviewPlugin> previewPluginProvider;

  public MainActivityMembersInjector(
      Provider<Map<Class<?>, Plugin>> pluginMapProvider,
      Provider<PreviewPlugin> previewPluginProvider) {
    assert pluginMapProvider != null;
    this.pluginMapProvider = pluginMapProvider;
    assert previewPluginProvider != null;
    this.previewPluginProvider = previewPluginProvider;
  }

  public static MembersInjector<MainActivity> create(
      Provider<Map<Class<?>, Plugin>> pluginMapProvider,
      Provider<PreviewPlugin> previewPluginProvider) {
    return new MainActivityMembersInjector(pluginMapProvider, previewPluginProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    // A null activity is rejected before either provider is queried.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The map is assigned before the preview plugin, and both fields are overwritten on every
    // call, so a second injection replaces whatever the activity held.
    instance.plugins = pluginMapProvider.get();
    instance.previewPlugin = previewPluginProvider.get();
  }
}

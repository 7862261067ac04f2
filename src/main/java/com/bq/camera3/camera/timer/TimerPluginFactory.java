/*
 * Builds TimerPlugin instances. Each get() pulls a value from every provider and passes them to
 * the constructor in the order timer, photo, session, rotation, root view. It then runs the
 * members injector on the new object before returning it. Whether the same store objects come back
 * on each call depends on the providers handed in. create is a static shortcut for the
 * constructor.
 */
package com.bq.camera3.camera.timer;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import com.bq.camera3.camera.core.RootViewControllerPlugin;
import com.bq.camera3.camera.hardware.session.SessionStore;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoStore;
import com.bq.camera3.camera.rotation.RotationStore;

import javax.inject.Provider;

public final class TimerPluginFactory implements Factory<TimerPlugin> {
  private final MembersInjector<TimerPlugin> membersInjector;
  private final Provider<TimerStore> timerStoreProvider;
  private final Provider<PhotoStore> photoStoreProvider;
  private final Provider<SessionStore> sessionStoreProvider;
  private final Provider<RotationStore> rotationStoreProvider;
  private final Provider<RootViewControllerPlugin> rootViewControllerPluginProvider;

  public TimerPluginFactory(
      MembersInjector<TimerPlugin> membersInjector,
      Provider<TimerStore> timerStoreProvider,
      Provider<PhotoStore> photoStoreProvider,
      Provider<SessionStore> sessionStoreProvider,
      Provider<RotationStore> rotationStoreProvider,
      Provider<RootViewControllerPlugin> rootViewControllerPluginProvider) {
    // The asserts run only with assertions enabled; without them a null provider fails later, at
    // the first get().
    assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert timerStoreProvider != null;
    this.timerStoreProvider = timerStoreProvider;
    assert photoStoreProvider != null;
    this.photoStoreProvider = photoStoreProvider;
    assert sessionStoreProvider != null;
    this.sessionStoreProvider = sessionStoreProvider;
    assert rotationStoreProvider != null;
    this.rotationStoreProvider = rotationStoreProvider;
    assert rootViewControllerPluginProvider != null;
    this.rootViewControllerPluginProvider = rootViewControllerPluginProvider;
  }

  @Override
  public TimerPlugin get() {
    // Members are injected after the constructor runs, so anything the injector sets is not yet
    // available inside the constructor itself.
    return MembersInjectors.injectMembers(
        membersInjector,
        new TimerPlugin(
            timerStoreProvider.get(),
            photoStoreProvider.get(),
            sessionStoreProvider.get(),
            rotationStoreProvider.get(),
            rootViewControllerPluginProvider.get()));
  }

  public static Factory<TimerPlugin> create(
      MembersInjector<TimerPlugin> membersInjector,
      Provider<TimerStore> timerStoreProvider,
      Provider<PhotoStore> photoStoreProvider,
      Provider<SessionStore> sessionStoreProvider,
      Provider<RotationStore> rotationStoreProvider,
      Provider<RootViewControllerPlugin> rootViewControllerPluginProvider) {
    return new TimerPluginFactory(membersInjector, timerStoreProvider, photoStoreProvider, sessionStoreProvider, rotationStoreProvider, rootViewControllerPluginProvider);
  }
}

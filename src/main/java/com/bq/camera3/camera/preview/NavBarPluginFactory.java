/*
 * NavBarPluginFactory is a Dagger factory that builds NavBarPlugin instances. get() hands off to
 * createNavBarPlugin(), which pulls one value from each of the four dependency providers. It
 * passes those values to the NavBarPlugin constructor and then runs the members injector on the
 * new object, so field and method injection happen after construction. The static create() only
 * bundles the providers into a new factory; nothing is resolved until get() is called.
 */
package com.bq.camera3.camera.preview;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import javax.inject.Provider;

import android.app.Activity;

import com.bq.camera3.camera.core.RootViewControllerPlugin;
import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.settings.SettingsStore;

public final class NavBarPluginFactory implements Factory {
    private final MembersInjector<NavBarPlugin> membersInjector;

    private final Provider<Activity> activity;

    private final Provider<SettingsStore> settingsStore;

    private final Provider<CameraStore> cameraStore;

    private final Provider<RootViewControllerPlugin> rootViewControllerPlugin;

    @Override
    public Object get() {
        return createNavBarPlugin();
    }

    public NavBarPluginFactory(
            MembersInjector<NavBarPlugin> membersInjector,
            Provider<Activity> activity,
            Provider<SettingsStore> settingsStore,
            Provider<CameraStore> cameraStore,
            Provider<RootViewControllerPlugin> rootViewControllerPlugin) {
        // The asserts only run when Java assertions are enabled; otherwise a null provider is
        // stored and fails later, at get(), with a NullPointerException.
        assert membersInjector != null;
        this.membersInjector = membersInjector;
        assert activity != null;
        this.activity = activity;
        assert settingsStore != null;
        this.settingsStore = settingsStore;
        assert cameraStore != null;
        this.cameraStore = cameraStore;
        assert rootViewControllerPlugin != null;
        this.rootViewControllerPlugin = rootViewControllerPlugin;
    }

    public NavBarPlugin createNavBarPlugin() {
        // Arguments are fetched in order: activity, settings store, camera store, then root view
        // plugin. Member injection runs only after the constructor returns, so the constructor
        // cannot rely on injected members.
        return MembersInjectors.injectMembers(membersInjector, new NavBarPlugin(
                activity.get(), settingsStore.get(),
                cameraStore.get(),
                rootViewControllerPlugin.get()));
    }

    /**
     * Same as the constructor, exposed as a static method returning the typed Factory interface.
     */
    public static Factory<NavBarPlugin> create(
            MembersInjector<NavBarPlugin> membersInjector,
            Provider<Activity> activity,
            Provider<SettingsStore> settingsStore,
            Provider<CameraStore> cameraStore,
            Provider<RootViewControllerPlugin> rootViewControllerPlugin) {
        return new NavBarPluginFactory(
                membersInjector,
                activity,
                settingsStore,
                cameraStore,
                rootViewControllerPlugin);
    }
}

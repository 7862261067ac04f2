package com.bq.camera3.camera.preview;

import android.app.Activity;

import com.bq.camera3.camera.core.RootViewControllerPlugin;
import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.settings.SettingsStore;

/**
 * Generated Dagger factory that builds a NavBarPlugin from its providers and then injects its
 * members.
 */
public final class NavBarPluginFactory implements a.a.d_2 {
    private final a.b_2<NavBarPlugin> membersInjector;

    private final javax.a.a_2<Activity> activity;

    private final javax.a.a_2<SettingsStore> settingsStore;

    private final javax.a.a_2<CameraStore> cameraStore;

    private final javax.a.a_2<RootViewControllerPlugin> rootViewControllerPlugin;

    @Override
    public Object get() {
        return createNavBarPlugin();
    }

    public NavBarPluginFactory(
            a.b_2<NavBarPlugin> membersInjector,
            javax.a.a_2<Activity> activity,
            javax.a.a_2<SettingsStore> settingsStore,
            javax.a.a_2<CameraStore> cameraStore,
            javax.a.a_2<RootViewControllerPlugin> rootViewControllerPlugin) {
        // The null checks only run when assertions are enabled.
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

    /**
     * Every call builds a new NavBarPlugin; the providers are resolved at this moment, not at
     * construction.
     */
    public NavBarPlugin createNavBarPlugin() {
        return a.a.h.a(membersInjector, new NavBarPlugin(
                activity.get(), settingsStore.get(),
                cameraStore.get(),
                rootViewControllerPlugin.get()));
    }

    public static a.a.d_2<NavBarPlugin> create(
            a.b_2<NavBarPlugin> membersInjector,
            javax.a.a_2<Activity> activity,
            javax.a.a_2<SettingsStore> settingsStore,
            javax.a.a_2<CameraStore> cameraStore,
            javax.a.a_2<RootViewControllerPlugin> rootViewControllerPlugin) {
        return new NavBarPluginFactory(
                membersInjector,
                activity,
                settingsStore,
                cameraStore,
                rootViewControllerPlugin);
    }
}

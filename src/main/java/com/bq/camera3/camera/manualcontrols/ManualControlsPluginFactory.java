/*
 * Constructs ManualControlsPlugin for dependency injection. Each get pulls one instance from every
 * store and plugin provider and passes them in constructor order. The manual-control set provider
 * is wrapped with DoubleCheck.lazy, so the descriptor set, and the capability lookup behind it, is
 * built only when the plugin first asks for it and is then reused. The members injector then fills
 * any injected fields or methods on the new plugin. Every get builds a new plugin; the asserts in
 * the constructor run only when assertions are enabled.
 */
package com.bq.camera3.camera.manualcontrols;

import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import dagger.MembersInjector;

import com.bq.camera3.camera.core.RootViewControllerPlugin;
import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.session.SessionStore;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoStore;
import com.bq.camera3.camera.preview.PreviewOverlayControlsPlugin;
import com.bq.camera3.camera.rotation.RotationStore;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.timer.TimerStore;

import java.util.Set;

import javax.inject.Provider;

public final class ManualControlsPluginFactory implements Factory<ManualControlsPlugin> {
    /**
     * Applied after construction, so anything it injects is not yet set while the
     * ManualControlsPlugin constructor runs.
     */
    private final MembersInjector<ManualControlsPlugin> pluginMembersInjector;

    private final Provider<SessionStore> sessionStoreProvider;

    private final Provider<CameraStore> cameraStoreProvider;

    private final Provider<PhotoStore> photoStoreProvider;

    private final Provider<TimerStore> timerStoreProvider;

    private final Provider<SettingsStore> settingsStoreProvider;

    private final Provider<RootViewControllerPlugin> rootViewControllerPluginProvider;

    private final Provider<PreviewOverlayControlsPlugin> previewOverlayControlsPluginProvider;

    /**
     * Kept as a provider rather than a set so that getManualControlsPlugin can hand the plugin a
     * lazy wrapper instead of building the set immediately.
     */
    private final Provider<Set<ManualControlDescriptor>> manualControlsSetProvider;

    private final Provider<RotationStore> rotationStoreProvider;

    public ManualControlsPluginFactory(
            MembersInjector<ManualControlsPlugin> pluginMembersInjector,
            Provider<SessionStore> sessionStoreProvider,
            Provider<CameraStore> cameraStoreProvider,
            Provider<PhotoStore> photoStoreProvider,
            Provider<TimerStore> timerStoreProvider,
            Provider<SettingsStore> settingsStoreProvider,
            Provider<RootViewControllerPlugin> rootViewControllerPluginProvider,
            Provider<PreviewOverlayControlsPlugin> previewOverlayControlsPluginProvider,
            Provider<Set<ManualControlDescriptor>> manualControlsSetProvider,
            Provider<RotationStore> rotationStoreProvider) {
        assert pluginMembersInjector != null;
        this.pluginMembersInjector = pluginMembersInjector;
        assert sessionStoreProvider != null;
        this.sessionStoreProvider = sessionStoreProvider;
        assert cameraStoreProvider != null;
        this.cameraStoreProvider = cameraStoreProvider;
        assert photoStoreProvider != null;
        this.photoStoreProvider = photoStoreProvider;
        assert timerStoreProvider != null;
        this.timerStoreProvider = timerStoreProvider;
        assert settingsStoreProvider != null;
        this.settingsStoreProvider = settingsStoreProvider;
        assert rootViewControllerPluginProvider != null;
        this.rootViewControllerPluginProvider = rootViewControllerPluginProvider;
        assert previewOverlayControlsPluginProvider != null;
        this.previewOverlayControlsPluginProvider = previewOverlayControlsPluginProvider;
        assert manualControlsSetProvider != null;
        this.manualControlsSetProvider = manualControlsSetProvider;
        assert rotationStoreProvider != null;
        this.rotationStoreProvider = rotationStoreProvider;
    }

    @Override
    public ManualControlsPlugin get() {
        return getManualControlsPlugin();
    }

    public static Factory<ManualControlsPlugin> create(
            MembersInjector<ManualControlsPlugin> pluginMembersInjector,
            Provider<SessionStore> sessionStoreProvider,
            Provider<CameraStore> cameraStoreProvider,
            Provider<PhotoStore> photoStoreProvider,
            Provider<TimerStore> timerStoreProvider,
            Provider<SettingsStore> settingsStoreProvider,
            Provider<RootViewControllerPlugin> rootViewControllerPluginProvider,
            Provider<PreviewOverlayControlsPlugin> previewOverlayControlsPluginProvider,
            Provider<Set<ManualControlDescriptor>> manualControlsSetProvider,
            Provider<RotationStore> rotationStoreProvider) {
        // Arguments are passed in the same order as the constructor parameters; swapping two
        // providers of different types would not compile, but the order must still match.
        return new ManualControlsPluginFactory(
                pluginMembersInjector,
                sessionStoreProvider,
                cameraStoreProvider,
                photoStoreProvider,
                timerStoreProvider,
                settingsStoreProvider,
                rootViewControllerPluginProvider,
                previewOverlayControlsPluginProvider,
                manualControlsSetProvider,
                rotationStoreProvider);
    }

    public ManualControlsPlugin getManualControlsPlugin() {
        // injectMembers runs the injector on the new instance and returns it. The argument order
        // here must match the ManualControlsPlugin constructor parameters. Each call to
        // getManualControlsPlugin creates a new DoubleCheck.lazy, so the cached set is shared only
        // within one plugin instance.
        return MembersInjectors.injectMembers(pluginMembersInjector, new ManualControlsPlugin(
                sessionStoreProvider.get(),
                cameraStoreProvider.get(),
                photoStoreProvider.get(),
                timerStoreProvider.get(),
                settingsStoreProvider.get(),
                rootViewControllerPluginProvider.get(),
                previewOverlayControlsPluginProvider.get(),
                DoubleCheck.lazy(manualControlsSetProvider),
                rotationStoreProvider.get()));
    }
}

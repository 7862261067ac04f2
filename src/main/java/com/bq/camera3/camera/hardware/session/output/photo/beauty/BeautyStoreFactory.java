/*
 * Builds BeautyStore instances for injection in two steps: the constructor receives the camera,
 * session and settings stores plus a BeautyEngine, each fetched from its own provider, and then
 * the members injector fills the fields the constructor does not set. Each provide call creates a
 * new store; the factory itself keeps no instance. The asserts reject null providers only when
 * Java assertions are enabled.
 */
package com.bq.camera3.camera.hardware.session.output.photo.beauty;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.session.SessionStore;
import com.bq.camera3.camera.settings.SettingsStore;
import javax.inject.Provider;

public final class BeautyStoreFactory implements Factory {
    private final MembersInjector<BeautyStore> membersInjector;

    private final Provider<CameraStore> cameraStoreProvider;

    private final Provider<SessionStore> sessionStoreProvider;

    private final Provider<SettingsStore> settingsStoreProvider;

    /**
     * Supplies the BeautyEngine that becomes the fourth BeautyStore constructor argument.
     */
    private final Provider<BeautyEngine> stateProvider;

    @Override
    public Object get() {
        return provide();
    }

    public BeautyStoreFactory(MembersInjector<BeautyStore> membersInjector,
                              Provider<CameraStore> cameraStoreProvider,
                              Provider<SessionStore> sessionStoreProvider,
                              Provider<SettingsStore> settingsStoreProvider,
                              Provider<BeautyEngine> stateProvider) {
        assert membersInjector != null;
        this.membersInjector = membersInjector;
        assert cameraStoreProvider != null;
        this.cameraStoreProvider = cameraStoreProvider;
        assert sessionStoreProvider != null;
        this.sessionStoreProvider = sessionStoreProvider;
        assert settingsStoreProvider != null;
        this.settingsStoreProvider = settingsStoreProvider;
        assert stateProvider != null;
        this.stateProvider = stateProvider;
    }

    public BeautyStore provide() {
        // Construction must come first, since member injection needs the finished instance;
        // MembersInjectors.injectMembers runs the injector on it and returns that same store, so
        // the caller only sees it once its injected fields are set.
        return MembersInjectors.injectMembers(membersInjector, new BeautyStore(cameraStoreProvider.get(), sessionStoreProvider.get(), settingsStoreProvider.get(), stateProvider.get()));
    }

    public static Factory<BeautyStore> create(MembersInjector<BeautyStore> membersInjector,
                                              Provider<CameraStore> cameraStoreProvider,
                                              Provider<SessionStore> sessionStoreProvider,
                                              Provider<SettingsStore> settingsStoreProvider,
                                              Provider<BeautyEngine> stateProvider) {
        return new BeautyStoreFactory(membersInjector, cameraStoreProvider, sessionStoreProvider, settingsStoreProvider, stateProvider);
    }
}
